package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.payu.ui.model.utils.UiUtils

/**
 * Holds the receiver registered while the device is offline; it clears the no-internet notice
 * once the network is back.
 */
object ConnectivityState {
    /**
     * The receiver that is currently registered, or null when none is waiting.
     */
    var receiver: BroadcastReceiver? = null

    class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (UiUtils.isNetworkAvailable(context)) {
                UiUtils.resetConnectivityState()
                // This assumes the receiver was registered on the application context;
                // unregistering it elsewhere throws.
                context.applicationContext.unregisterReceiver(this)
                // The identity check keeps a newer receiver that replaced this one.
                if (receiver === this) receiver = null
            }
        }
    }
}

/*
 * track stores each event before logging it with the app's package name, and logEvent builds a
 * "Payment initiated" event from the page, the button name and the option's bank name.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.PaymentOption

/**
 * Writes the checkout's analytics events to the log and keeps them in [events].
 */
object EventLogger {
    /**
     * Nothing here clears it, so it grows with every event.
     */
    val events = ArrayList<Pair<String, Map<String, Any>>>()

    fun track(context: Context, eventName: String, eventData: HashMap<String, Any>) {
        events.add(eventName to eventData)
        Log.d("EventLogger", "${context.packageName} $eventName $eventData")
    }

    fun logEvent(context: Context, paymentOption: PaymentOption, page: String, ctaName: String) {
        track(context, "Payment initiated", hashMapOf("CTA page" to page, "CTA name" to ctaName,
            "Option" to paymentOption.bankName))
    }
}

package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

/**
 * Shows the wallet footer for a wallet payment and hides it otherwise.
 */
class FooterStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Only a Boolean true shows the footer; null hides it.
        fragment.walletFooter?.visibility = if (value == true) View.VISIBLE else View.GONE
    }
}

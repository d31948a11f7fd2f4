package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

/**
 * Enables the pay button only when the entry can be paid with; a disabled button is faded.
 */
class PayStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Only Boolean true enables; null or any other value leaves the button disabled at half
        // alpha.
        val enabled = value == true
        fragment.payButton?.isEnabled = enabled
        fragment.payButton?.alpha = if (enabled) 1f else 0.5f
    }
}

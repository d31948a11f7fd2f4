package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

/**
 * Shows the offer's description in the offer block.
 */
class OfferStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null value clears the text rather than showing the word null.
        fragment.offerDetails?.text = value?.toString()
    }
}

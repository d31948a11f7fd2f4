package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

/**
 * Puts the offer's description into the offer banner.
 */
class OfferDetailsObserver(private val fragment: PaymentFragment) : Observer<String?> {
    override fun onChanged(value: String?) {
        // A null description clears the banner text.
        fragment.offerDetailsView?.text = value
    }
}

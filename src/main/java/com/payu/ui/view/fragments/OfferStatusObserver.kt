package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

/**
 * Shows the offer group (banner and offer text) when an offer is set up.
 */
class OfferStatusObserver(private val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // GONE rather than INVISIBLE, so the hidden group takes no layout space.
        fragment.offerGroup?.visibility = if (value) View.VISIBLE else View.GONE
    }
}

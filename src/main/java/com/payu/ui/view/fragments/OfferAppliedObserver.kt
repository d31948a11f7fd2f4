package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.R

/**
 * Tells in the offer text whether the offer is applied to this payment.
 */
class OfferAppliedObserver(private val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // True names the applied offer; false says that offers are available.
        fragment.offerText?.setText(if (value) R.string.payu_offer_s else R.string.payu_offers_available)
    }
}

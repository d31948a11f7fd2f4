package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

/**
 * Shows the change-offer button when an offer is set up.
 */
class ChangeOfferObserver(private val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Hidden whenever no offer is set up.
        fragment.changeOfferView?.visibility = if (value) View.VISIBLE else View.GONE
    }
}

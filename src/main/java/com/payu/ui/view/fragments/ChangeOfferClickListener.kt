package com.payu.ui.view.fragments

import android.view.View

/**
 * The change-offer button: handled by the fragment's own click handling (its changeOfferButton
 * branch).
 */
class ChangeOfferClickListener(private val fragment: PaymentFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The view is passed on unchanged, so the fragment can tell which view was clicked.
        fragment.onClick(v)
    }
}

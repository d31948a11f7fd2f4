package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.R

/**
 * true puts the offer icon before the offer title, false removes it.
 */
class OfferImageObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Anything but Boolean true, null included, clears the start drawable, since 0 means no
        // drawable.
        val icon = if (value == true) R.drawable.payu_offer_icon else 0
        fragment.offerTitle?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    }
}

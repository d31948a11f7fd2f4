package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

/**
 * Shows the offer block with its change button while an offer is set.
 */
class ChangeOfferLayoutObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Only a Boolean true shows it; null or any other value hides it.
        fragment.changeOfferLayout?.visibility = if (value == true) View.VISIBLE else View.GONE
    }
}

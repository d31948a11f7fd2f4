/*
 * Shows the card details fragment's message text when the observed Boolean is true and hides it
 * when false; null throws at the cast.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class TextVisibilityObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val shouldShowText = t as Boolean
        if (shouldShowText) {
            fragment.messageText?.visibility = View.VISIBLE
        } else {
            fragment.messageText?.visibility = View.GONE
        }
    }
}

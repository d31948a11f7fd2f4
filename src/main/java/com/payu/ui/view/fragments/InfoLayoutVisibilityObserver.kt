/*
 * Shows the card details fragment's info layout when the observed Boolean is true and hides it
 * when false; a null value throws at the cast.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class InfoLayoutVisibilityObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val shouldShowLayout = t as Boolean
        if (shouldShowLayout) {
            fragment.infoLayout?.visibility = View.VISIBLE
        } else {
            fragment.infoLayout?.visibility = View.GONE
        }
    }
}

/*
 * Shows the card details info text for a true value and sets it to GONE, removing it from layout,
 * for false.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class TextVisibilityObserver2<T>(private val fragment: CardDetailsFragment): Observer<T> {
    override fun onChanged(it: T) {
        val visible = it as Boolean
        fragment.infoText?.visibility = if(visible) View.VISIBLE else View.GONE
    }
}

/*
 * Colors the card details fragment's message text with the observed color resource id, resolved
 * through the fragment's context; a null value or a detached fragment throws.
 */
package com.payu.ui.view.fragments

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

class TextColorResObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val colorId = t as Int
        fragment.messageText?.setTextColor(ContextCompat.getColor(fragment.context!!, colorId))
    }
}

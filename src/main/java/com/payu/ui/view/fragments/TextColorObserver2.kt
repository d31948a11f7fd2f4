/*
 * Treats the observed Int as a color resource id, resolves it with the fragment's context and
 * applies it to the info text. A null value or a missing context throws.
 */
package com.payu.ui.view.fragments

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

class TextColorObserver2<T>(private val fragment: CardDetailsFragment): Observer<T> {
    override fun onChanged(it: T) {
        val color = it as Int?
        fragment.infoText?.setTextColor(ContextCompat.getColor(fragment.context!!, color!!))
    }
}

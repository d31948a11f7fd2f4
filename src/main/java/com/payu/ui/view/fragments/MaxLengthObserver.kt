/*
 * Caps the card details phone field at the observed length. It replaces all existing input filters
 * with one length filter, and a null value throws.
 */
package com.payu.ui.view.fragments

import android.text.InputFilter
import androidx.lifecycle.Observer

class MaxLengthObserver<T>(private val fragment: CardDetailsFragment): Observer<T> {
    override fun onChanged(it: T) {
        val maxLength = it as Int?
        fragment.phoneEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength!!))
    }
}

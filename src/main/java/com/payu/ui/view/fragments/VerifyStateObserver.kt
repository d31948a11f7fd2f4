package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

/**
 * Puts the number about to be verified (picked from the phone hint) into the phone field.
 */
class VerifyStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null value leaves the field as it is.
        val number = value?.toString() ?: return
        fragment.phoneEditText?.setText(number)
        // The cursor goes after the last digit, so typing continues at the end.
        fragment.phoneEditText?.setSelection(number.length)
    }
}

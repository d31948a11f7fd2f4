package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands each change of the phone field to the view model, and keeps the fragment's vpa current
 * when a VPA is typed.
 */
class PhoneTextWatcher(private val fragment: CardDetailsFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Trimmed, so spaces at either end never reach the view model.
        val text = s.toString().trim()
        // vpa keeps the last text with '@'; removing the '@' does not clear it.
        if ('@' in text) fragment.vpa = text
        fragment.phoneViewModel?.onPhoneChanged(text)
    }
}

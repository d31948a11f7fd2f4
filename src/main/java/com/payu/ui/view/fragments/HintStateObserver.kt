package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.R

/**
 * Names what the phone field takes: its label, its hint and its error text.
 */
class HintStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null value leaves the label, hint and error text as they were.
        val hint = value?.toString() ?: return
        fragment.phoneNumberLabel?.text = hint
        fragment.phoneEditText?.hint = hint
        fragment.infoText?.text = fragment.getString(R.string.payu_wallet_not_valid, hint)
    }
}

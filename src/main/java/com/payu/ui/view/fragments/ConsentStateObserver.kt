package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

/**
 * Shows the consent text, or hides it when there is none.
 */
class ConsentStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Any non-null value is shown through its toString.
        fragment.consentText?.text = value?.toString()
        fragment.consentText?.visibility = if (value == null) View.GONE else View.VISIBLE
    }
}

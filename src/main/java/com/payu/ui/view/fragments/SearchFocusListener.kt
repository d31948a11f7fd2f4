package com.payu.ui.view.fragments

import android.view.View

/**
 * Hides the keyboard when the search field loses focus.
 */
class SearchFocusListener(private val fragment: PaymentFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only losing focus hides the keyboard; gaining focus does nothing here.
        if (!hasFocus) fragment.netBankingViewModel?.keyboardHideLiveData?.value = true
    }
}

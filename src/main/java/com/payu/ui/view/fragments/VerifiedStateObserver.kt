/*
 * Sets the verification text from a three-way value: null hides it, and true or false choose both
 * the string and its colour before showing it.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R

/**
 * true shows the verified text in green, false the verification error in red, null hides both.
 */
class VerifiedStateObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // With no text view there is nothing to update.
        val textView = fragment.verifiedText ?: return
        if (value == null) {
            textView.visibility = View.GONE
            return
        }
        // Any non-null value other than true counts as failed verification.
        val verified = value == true
        textView.setText(if (verified) R.string.payu_wallet_verified else R.string.payu_invalid_mobile_number)
        textView.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                if (verified) R.color.payu_color_36b37e else R.color.payu_color_de350b
            )
        )
        textView.visibility = View.VISIBLE
    }
}

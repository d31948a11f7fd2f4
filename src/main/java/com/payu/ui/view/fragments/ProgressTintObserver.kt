/*
 * Shows the offer fragment's progress bar when the observed Boolean is true and hides it when
 * false. When it is shown, the spinner is tinted with the configured primary color, but only when
 * that color is a non-empty hex string the validator accepts; otherwise the bar keeps its current
 * tint.
 */
package com.payu.ui.view.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class ProgressTintObserver(private val fragment: OfferFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val shouldShowProgress = t as Boolean
        if (shouldShowProgress) {
            fragment.progressBar?.visibility = View.VISIBLE
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            if (!primaryColor.isNullOrEmpty()) {
                val progressBar = fragment.progressBar
                // The color is read again here and checked again before parsing, so a null or
                // invalid value never reaches parseColor.
                val tintColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!tintColor.isNullOrEmpty() && HexColorValidator.isValid(tintColor) && progressBar != null) {
                    progressBar.indeterminateTintList = ColorStateList.valueOf(Color.parseColor(tintColor))
                }
            }
        } else {
            fragment.progressBar?.visibility = View.GONE
        }
    }
}

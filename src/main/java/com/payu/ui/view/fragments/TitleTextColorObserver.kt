/*
 * Sets the offer fragment's status text to the observed String, colors it, and then shows it; a
 * null value clears the text but still leaves the view visible. The configured primary color is
 * used when it is non-empty and passes the hex validator. An empty, missing or invalid value falls
 * back to a fixed color resource.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class TitleTextColorObserver(private val fragment: OfferFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        fragment.statusText?.text = t as String?
        val context = fragment.requireContext()
        val statusText = fragment.statusText
        val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
        // The invalid-color case and the missing-color case below both resolve to this same
        // fallback.
        val fallbackColor = R.color.payu_color_0065ff
        if (!primaryColor.isNullOrEmpty()) {
            if (HexColorValidator.isValid(
                    primaryColor
                )
            ) statusText?.setTextColor(Color.parseColor(primaryColor)) else statusText?.setTextColor(
                ContextCompat.getColor(context, fallbackColor)
            )
        } else {
            statusText?.setTextColor(ContextCompat.getColor(context, fallbackColor))
        }
        fragment.statusText?.visibility = View.VISIBLE
    }
}

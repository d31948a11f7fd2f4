/*
 * Shows the options fragment's info text when the observed Boolean is true and hides it when
 * false. When shown, the text takes the configured primary color if it is a non-empty hex string
 * the validator accepts, and otherwise a packaged default color resource.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class TextColorObserver(private val fragment: OptionsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val shouldShowText = t as Boolean
        if (shouldShowText) {
            fragment.infoText?.visibility = View.VISIBLE
            // requireContext() throws if the fragment is detached; visibility was already set, so
            // the text then stays visible with its previous color.
            val context = fragment.requireContext()
            val infoText = fragment.infoText
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            val colorPrimary = R.color.one_payu_colorPrimary

            if (!primaryColor.isNullOrEmpty() && HexColorValidator.isValid(primaryColor)) {
                infoText?.setTextColor(Color.parseColor(primaryColor))
            } else {
                infoText?.setTextColor(ContextCompat.getColor(context, colorPrimary))
            }
        } else {
            fragment.infoText?.visibility = View.GONE
        }
    }
}

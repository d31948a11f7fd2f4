/*
 * Paints a 3-pixel stroke on the OfferFragment's bordered view background. A posted String means
 * the primary color comes from the SDK config, falling back to the library's primary color
 * resource when that code is missing, empty or not a valid hex color. Any other value is taken as
 * a color resource id. The background must be a GradientDrawable, and views without a background
 * are left alone.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

internal class PrimaryColorObserver(private val owner: OfferFragment) : Observer<Any> {
    override fun onChanged(primaryColor: Any) {
        // Only the fact that the value is a String matters; its text is never read, because the
        // color comes from the config.
        if (primaryColor is String) {
            val activity = owner.requireActivity()
            val borderedView = owner.borderedView
            val primaryColorCode: String? = SdkUiInitializer.apiLayer?.config?.primaryColor

            if (primaryColorCode != null && primaryColorCode.isNotEmpty() && borderedView != null && borderedView.background != null && HexColorValidator.isValid(primaryColorCode)) {
                val drawable = borderedView.background as GradientDrawable
                // mutate keeps the stroke change on this view's drawable rather than on the state
                // it shares with other drawables from the same resource.
                drawable.mutate()
                drawable.setStroke(3, Color.parseColor(primaryColorCode))
            } else if (borderedView != null && borderedView.background != null) {
                if (borderedView.background != null) {
                    val drawable = borderedView.background as GradientDrawable
                    drawable.mutate()
                    drawable.setStroke(3, ContextCompat.getColor(activity, R.color.one_payu_colorPrimary))
                }
            }
        } else {
            val context = owner.requireContext()
            val borderedView = owner.borderedView
            // Any value that is neither a String nor an Int fails this cast.
            val colorRes = primaryColor as Int
            if (borderedView != null && borderedView.background != null) {
                val drawable = borderedView.background as GradientDrawable
                drawable.mutate()
                drawable.setStroke(3, ContextCompat.getColor(context, colorRes))
            }
        }
    }
}

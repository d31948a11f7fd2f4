/*
 * Recolors the 3-pixel border of the offer fragment's stroke view whenever the observed value
 * changes. A String value selects the configured primary color: a non-empty hex string that passes
 * the validator is parsed and applied, and otherwise a packaged default color resource is used.
 * Any other value is taken as a color resource id and resolved through the fragment's context.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class BackgroundStrokeObserver(private val fragment: OfferFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        if (t is String) {
            val context = fragment.requireActivity()
            val strokeView = fragment.strokeView
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            val colorPrimary = R.color.one_payu_colorPrimary
            // The String's content is never read; its arrival only selects this configured-color
            // path.
            if (!primaryColor.isNullOrEmpty() && strokeView?.background != null &&
                HexColorValidator.isValid(primaryColor)
            ) {
                val gradientDrawable = strokeView.background as GradientDrawable
                // mutate() gives this view its own drawable state, so the stroke change does not
                // spread to other views that share the same background resource.
                gradientDrawable.mutate()
                gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
            } else {
                // Reached when the color is missing, empty or invalid, or when the background is
                // null; a null background leaves the border unchanged.
                strokeView?.let {
                    if (it.background != null) {
                        val gradientDrawable = it.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(context, colorPrimary)
                        )
                    }
                }
            }
        } else {
            val context = fragment.requireContext()
            val strokeView = fragment.strokeView
            // A null value also lands in this branch, and the non-null cast to Int then throws.
            val colorId = t as Int
            strokeView?.let {
                if (it.background != null) {
                    val gradientDrawable = it.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, ContextCompat.getColor(context, colorId))
                }
            }
        }
    }
}

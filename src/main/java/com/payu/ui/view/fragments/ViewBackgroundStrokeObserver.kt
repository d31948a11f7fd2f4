/*
 * Applies the same stroke recoloring as the primary stroke observer, but to the offer fragment's
 * secondary stroke view. A String value selects the configured primary color when it is non-empty,
 * valid hex, and the view has a background; otherwise the packaged default color is used. Any
 * other value is treated as a color resource id.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class ViewBackgroundStrokeObserver(private val fragment: OfferFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        if (t is String) {
            val context = fragment.requireActivity()
            val strokeView = fragment.secondaryStrokeView
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            val colorPrimary = R.color.one_payu_colorPrimary
            // The String's content is never read; only its type picks this branch.
            if (!primaryColor.isNullOrEmpty() && strokeView?.background != null &&
                HexColorValidator.isValid(primaryColor)
            ) {
                val gradientDrawable = strokeView.background as GradientDrawable
                // mutate() keeps this stroke change from spreading to other views that share the
                // same background resource.
                gradientDrawable.mutate()
                gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
            } else {
                // Reached for a missing, empty or invalid color, or a null background; a null
                // background or null view leaves the border untouched.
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
            val strokeView = fragment.secondaryStrokeView
            // A null value also reaches this branch, and the non-null cast to Int then throws.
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

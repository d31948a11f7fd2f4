/*
 * Draws a 3-pixel stroke on the GradientDrawable background of the offer fragment's tertiary
 * border view. The stroke uses the SDK's configured primary colour or a colour resource id
 * supplied by the emitted value.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class TertiaryBorderObserver(@JvmField val owner: OfferFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		// A String value applies the configured primary colour; any other value is a colour resource id.
		when (val colorValue = o) {
			is String -> {
				val activity = owner.requireActivity()
				val view = owner.tertiaryBorderView
				val color = SdkUiInitializer.apiLayer?.config?.primaryColor
				// A missing, empty or invalid configured colour selects the default primary colour
				// resource instead; without a view or background nothing is drawn.
				if (color.isNullOrEmpty() || view == null || view.background == null || !HexColorValidator.isValid(color)) {
					if (view != null && view.background != null) {
						(view.background as GradientDrawable).apply {
							// mutate() detaches this view's drawable state so the new stroke does
							// not alter other views that share the same background resource.
							mutate()
							setStroke(3, ContextCompat.getColor(activity,
								com.payu.ui.R.color.one_payu_colorPrimary
							))
						}
					}
				} else {
					// Reached only after the colour passed the null, empty and hex checks, so
					// parseColor is given validated input.
					val colorPrimary = Color.parseColor(color)
					(view.background as GradientDrawable).apply { mutate()
						setStroke(3,colorPrimary) }
				}
			}
			else -> {
				val context = owner.requireContext()
				val view = owner.tertiaryBorderView
				// A non-String value that is not an Int makes this cast throw, and a background
				// that is not a GradientDrawable throws too.
				val colorRes = colorValue as Int
				if (view != null && view.background != null) {
					(view.background as GradientDrawable).apply { mutate()
						setStroke(3, ContextCompat.getColor(context, colorRes)) }
				}
			}
		}
	}
}

/*
 * Enables or disables the card details fragment's verify-number text from a Boolean stream. When
 * enabled, the text takes the primary colour; when disabled, it takes a fixed colour resource.
 */
package com.payu.ui.view.fragments

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class TextColorObserver3(@JvmField val owner: CardDetailsFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		when (o as Boolean) {
			true -> {
				owner.verifyNumberText?.isEnabled = true
				val context = owner.requireContext()
				val textView = owner.verifyNumberText
				val color = SdkUiInitializer.apiLayer?.config?.primaryColor
				// Uses the default primary colour resource when the configured colour is missing
				// or fails the hex check, so parseColor sees only validated input.
				if(color.isNullOrEmpty() || !HexColorValidator.isValid(color)) {
					textView?.setTextColor(ContextCompat.getColor(context, com.payu.ui.R.color.one_payu_colorPrimary))
				} else {
					textView?.setTextColor(Color.parseColor(color))
				}
			}
			else -> {
				owner.verifyNumberText?.isEnabled = false
				// Both branches need an attached fragment: context!! here and requireContext above
				// throw otherwise.
				owner.verifyNumberText?.setTextColor(ContextCompat.getColor(owner.context!!, com.payu.ui.R.color.payu_color_8f9dbd))
			}
		}
	}
}

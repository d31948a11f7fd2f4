/*
 * Shows or hides the card details fragment's verify progress bar from a Boolean stream, tinting
 * its spinner with the configured primary colour when shown.
 */
package com.payu.ui.view.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.HexColorValidator

class ProgressBarTintObserver(@JvmField val owner: CardDetailsFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		when (o as Boolean) {
			true -> {
				val progressBar = owner.verifyProgress
				progressBar?.visibility = View.VISIBLE
				if(!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty() && progressBar != null) {
					SdkUiInitializer.apiLayer?.config?.primaryColor?.takeIf {
						// A tint is set only for a non-empty colour passing the hex check;
						// otherwise the bar keeps its existing tint and parseColor is never
						// reached.
						it.isNotEmpty() && HexColorValidator.isValid(it)
					}?.let { color -> progressBar.indeterminateTintList = ColorStateList.valueOf(Color.parseColor(color)) }
				}
			}
			else -> owner.verifyProgress?.visibility = View.GONE
		}
	}
}

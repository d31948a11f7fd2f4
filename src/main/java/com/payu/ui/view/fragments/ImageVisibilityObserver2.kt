/*
 * Toggles the card details fragment's verified icon from a Boolean stream: visible on true, gone
 * on false, throwing on non-Boolean values.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class ImageVisibilityObserver2(@JvmField val owner: CardDetailsFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		when (o as Boolean) {
			true -> {
				owner.verifiedIcon?.visibility = View.VISIBLE
			}
			else -> owner.verifiedIcon?.visibility = View.GONE
		}
	}
}

/*
 * Toggles the card details fragment's verify-number text from a Boolean stream: visible on true,
 * gone on false, throwing on non-Boolean values.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class LabelVisibilityObserver(@JvmField val owner: CardDetailsFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		when (o as Boolean) {
			true -> {
				owner.verifyNumberText?.visibility = View.VISIBLE
			}
			else -> owner.verifyNumberText?.visibility = View.GONE
		}
	}
}

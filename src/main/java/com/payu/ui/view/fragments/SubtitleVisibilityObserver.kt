/*
 * Toggles the payment fragment's offer text from a Boolean stream: visible on true, gone on false,
 * throwing on non-Boolean values.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class SubtitleVisibilityObserver(@JvmField val owner: PaymentFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		when (o as Boolean) {
			true -> {
				owner.offerText?.visibility = View.VISIBLE
			}
			else -> {
				owner.offerText?.visibility = View.GONE
			}
		}
	}
}

/*
 * Shows the payment fragment's saved-option details text on true; false leaves it unchanged, and
 * non-Boolean values throw.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class EquivalentAmountVisibilityObserver(@JvmField val owner: PaymentFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		when (o as Boolean) {
			true -> {
				owner.accessSavedOptionDetails?.visibility = View.VISIBLE
			}
			else -> {
			}
		}
	}
}

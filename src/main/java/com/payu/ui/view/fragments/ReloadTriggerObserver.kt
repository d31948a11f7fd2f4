/*
 * Asks the card details fragment for a phone number hint each time true arrives; false is ignored.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

class ReloadTriggerObserver(@JvmField val owner: CardDetailsFragment) : Observer<Any?> {
	override fun onChanged(t: Any?) {
		when (t as Boolean) {
			true -> {
				owner.requestPhoneHint()
			}
			else -> {
			}
		}
	}
}

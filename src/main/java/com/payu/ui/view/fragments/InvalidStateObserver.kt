/*
 * On false, re-selects the fragment's stored option through its view model; true is ignored, and a
 * null stored index throws.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

class InvalidStateObserver(@JvmField val owner: OptionsFragment) : Observer<Any?> {
	override fun onChanged(t: Any?) {
		(t as Boolean).takeIf { state ->
			!state
		}?.let { owner.viewModel?.selectOption(owner.selectedIndex!!, owner.selectedOptionName) }
	}
}

/*
 * Toggles the options fragment's layout container from a Boolean stream: visible on true, gone on
 * false, throwing on non-Boolean values.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class LayoutVisibilityObserver2(@JvmField val owner: OptionsFragment) : Observer<Any?> {
	override fun onChanged(t: Any?) {
		when (t as Boolean) {
			true -> {
				owner.layoutContainer?.visibility = View.VISIBLE
			}
			else -> owner.layoutContainer?.visibility = View.GONE
		}
	}
}

/*
 * Switches the options adapter between the payment view model's expanded and condensed lists based
 * on the observed Boolean. It keeps the adapter's expanded flag in step and redraws the whole
 * list.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

class ToggleListObserver<T>(private val fragment: OptionsFragment) : Observer<T> {
    override fun onChanged(it: T) {
        val isExpanded = it as Boolean
        if (isExpanded) {
            // Throws if the payment view model or the chosen list is null, because !! applies to
            // the result of the whole safe-call chain.
            fragment.paymentModeAdapter?.setItems(fragment.paymentViewModel?.expandedList!!)
            fragment.paymentModeAdapter?.expanded = true
            fragment.paymentModeAdapter?.notifyDataSetChanged()
        } else {
            fragment.paymentModeAdapter?.setItems(fragment.paymentViewModel?.condensedList!!)
            fragment.paymentModeAdapter?.expanded = false
            fragment.paymentModeAdapter?.notifyDataSetChanged()
        }
    }
}

package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

/**
 * Refreshes the payment-mode adapter only while attached and with "Sodexo" selected. Other updates
 * are ignored.
 */
class AdapterUpdateObserver(private val fragment: OptionsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // A null value throws here, before the attachment check.
        val filteredList = t as ArrayList<*>
        if (fragment.context != null && fragment.selectedMode == "Sodexo") {
            fragment.paymentModeAdapter?.updateItems(filteredList.asTypedList())
            fragment.paymentModeAdapter?.notifyDataSetChanged()
        }
    }
}

// The observed list arrives untyped; the element type is taken from where the list is passed.
@Suppress("UNCHECKED_CAST")
private fun <E> ArrayList<*>.asTypedList(): ArrayList<E> = this as ArrayList<E>

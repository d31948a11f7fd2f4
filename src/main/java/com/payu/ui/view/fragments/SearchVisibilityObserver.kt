/*
 * Hides the payment fragment's search view while the observed Boolean is true and shows it when
 * false; a null value throws at the cast.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class SearchVisibilityObserver(private val fragment: PaymentFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val isSearchActive = t as Boolean
        if (isSearchActive) {
            fragment.searchView?.visibility = View.GONE
        } else {
            fragment.searchView?.visibility = View.VISIBLE
        }
    }
}

/*
 * Collapses or expands the payment fragment's search view to match the observed Boolean; a null
 * value throws.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

class SearchIconifyObserver<T>(private val fragment: PaymentFragment): Observer<T> {
    override fun onChanged(it: T) {
        val isIconified = it as Boolean?
        fragment.searchView?.isIconified = isIconified!!
    }
}

package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

/**
 * Shows or hides the search error for the text in the search view.
 */
class ErrorVisibilityObserver(private val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // The query is null when there is no search view.
        fragment.showSearchError(value, fragment.searchView?.query?.toString())
    }
}

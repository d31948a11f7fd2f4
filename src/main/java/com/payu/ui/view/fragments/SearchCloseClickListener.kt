package com.payu.ui.view.fragments

import android.view.View

/**
 * The search view's clear button: empties the query, lists every option again and folds the
 * search back to its icon.
 */
class SearchCloseClickListener(private val fragment: PaymentFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // false, so clearing the query does not count as a submit.
        fragment.searchView?.setQuery("", false)
        fragment.netBankingViewModel?.closeSearch()
    }
}

package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class SearchViewWidthObserver(private val owner: PaymentFragment) : Observer<Int> {
    override fun onChanged(width: Int) {
        val searchView = owner.searchView
        if (searchView != null) {
            val layoutParams = searchView.layoutParams
            // Setting the params back asks for a new layout, so the width applies at once.
            layoutParams.width = width
            searchView.layoutParams = layoutParams
        }
    }
}

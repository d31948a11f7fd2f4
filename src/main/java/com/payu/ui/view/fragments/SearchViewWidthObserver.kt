package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class SearchViewWidthObserver(private val owner: PaymentFragment) : Observer<Int> {
    override fun onChanged(width: Int) {
        val searchView = owner.searchView
        if (searchView != null) {
            val layoutParams = searchView.layoutParams
            // Only the existing params object is edited, so the width takes effect on the next
            // layout pass.
            layoutParams.width = width
        }
    }
}

package com.payu.ui.view.fragments

import android.view.View

/**
 * The search icon: the search opens across the screen with its hint icon.
 */
class SearchOpenListener(private val fragment: PaymentFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opening is left to the view model; this only forwards the click.
        fragment.netBankingViewModel?.openSearch()
    }
}

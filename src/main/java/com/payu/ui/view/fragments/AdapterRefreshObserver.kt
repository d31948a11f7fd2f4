/*
 * Refreshes the PaymentFragment's bank list adapter when true is posted; false, or an adapter that
 * is not set yet, does nothing.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class AdapterRefreshObserver(private val owner: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(needsRefresh: Boolean) {
        if (needsRefresh) {
            if (owner.banksAdapter != null) {
                owner.banksAdapter!!.refresh()
            }
        }
    }
}

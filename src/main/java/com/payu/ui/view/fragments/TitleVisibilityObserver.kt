/*
 * Shows the PaymentFragment's all-banks title when the posted flag says there are results, and
 * removes it from layout with GONE otherwise; an unset title view is skipped.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

internal class TitleVisibilityObserver(private val owner: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(hasResults: Boolean) {
        if (hasResults) {
            if (owner.allBanksTitle != null) {
                owner.allBanksTitle!!.visibility = View.VISIBLE
            }
        } else {
            if (owner.allBanksTitle != null) {
                owner.allBanksTitle!!.visibility = View.GONE
            }
        }
    }
}

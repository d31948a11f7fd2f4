/*
 * Maps a posted flag to the PaymentFragment's search close button: true shows it, false removes it
 * from layout with GONE, and an unset button is skipped.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

internal class ImageVisibilityObserver(private val owner: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(clearVisible: Boolean) {
        if (clearVisible) {
            if (owner.searchCloseButton != null) {
                owner.searchCloseButton!!.visibility = View.VISIBLE
            }
        } else {
            if (owner.searchCloseButton != null) {
                owner.searchCloseButton!!.visibility = View.GONE
            }
        }
    }
}

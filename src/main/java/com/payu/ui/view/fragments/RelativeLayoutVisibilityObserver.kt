/*
 * Hides the payment fragment's content layout while the observed Boolean is true and shows it
 * again when false; null throws at the cast.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class RelativeLayoutVisibilityObserver(private val fragment: PaymentFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val isProgressBarShowing = t as Boolean
        if (isProgressBarShowing) {
            fragment.contentLayout?.visibility = View.GONE
        } else {
            fragment.contentLayout?.visibility = View.VISIBLE
        }
    }
}

package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

/**
 * Shows the loading view while the options load.
 */
class ProgressObserver(private val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // GONE, so the hidden loading view takes no layout space.
        fragment.loadingLayout?.visibility = if (value) View.VISIBLE else View.GONE
    }
}

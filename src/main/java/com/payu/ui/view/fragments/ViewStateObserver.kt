package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.ui.R

/**
 * Shows the quick options section only when the view model gives quick options.
 */
class ViewStateObserver(private val fragment: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Looked up on each change; before the view exists or after it is destroyed, nothing
        // changes.
        fragment.view?.findViewById<View>(R.id.ll_quick_options)?.visibility = if (value) View.VISIBLE else View.GONE
    }
}

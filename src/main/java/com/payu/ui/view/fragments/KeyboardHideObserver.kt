/*
 * Hides the soft keyboard from the payment fragment's search field whenever the observed value
 * changes. The value itself is never read.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer

class KeyboardHideObserver<T>(private val fragment: PaymentFragment): Observer<T> {
    override fun onChanged(it: T) {
        fragment.activity?.let { activity ->
            if (!activity.isFinishing && !activity.isDestroyed()) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(fragment.searchEditText?.windowToken, 0)
            }
        }
    }
}

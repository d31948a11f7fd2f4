/*
 * Turns each non-null value into a short toast. A null value or a fragment with no context shows
 * nothing.
 */
package com.payu.ui.view.fragments

import android.widget.Toast
import androidx.lifecycle.Observer

/**
 * Shows each message as a short toast.
 */
class ToastObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val context = fragment.context ?: return
        value?.let { Toast.makeText(context, it.toString(), Toast.LENGTH_SHORT).show() }
    }
}

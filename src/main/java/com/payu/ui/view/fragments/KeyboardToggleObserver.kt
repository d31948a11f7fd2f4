/*
 * Shows or hides the soft keyboard for the OfferFragment's activity, as the posted flag asks.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer

internal class KeyboardToggleObserver(private val owner: OfferFragment) : Observer<Boolean> {
    override fun onChanged(showKeyboard: Boolean) {
        if (showKeyboard) {
            // The fragment must be attached here, because the activity is forced non-null.
            val activity: Activity = owner.activity!!
            // Skips the change while the activity is finishing or destroyed.
            if (activity.isFinishing || activity.isDestroyed) return

            // SHOW_FORCED opens the keyboard even when the user did not ask for it, and
            // HIDE_IMPLICIT_ONLY limits the hide side of the toggle to keyboards that were not
            // opened explicitly.
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } else {
            val activity: Activity = owner.activity!!
            if (activity.isFinishing || activity.isDestroyed) return

            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus, this falls back to a new View so the hide call still has a
            // view to take a window token from.
            var view = activity.currentFocus
            if (view == null) {
                view = View(activity)
            }
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

/*
 * Drives the soft keyboard from an observed Boolean on the card details fragment: true hides it
 * through the phone field's window token, and false forces it open. Both paths do nothing while
 * the activity is finishing or destroyed.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer

class KeyboardObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val openKeyboard = t as Boolean
        // The non-null assertion throws if the fragment is detached, before the activity-state
        // check can run.
        val activity = fragment.activity!!
        val view = fragment.phoneEditText
        if (openKeyboard) {
            if (!(activity.isFinishing || activity.isDestroyed)) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0) //**to hide
            }
        } else {
            if (!(activity.isFinishing || activity.isDestroyed)) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY) //**to show
            }
        }
    }
}

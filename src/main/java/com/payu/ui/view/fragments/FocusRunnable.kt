package com.payu.ui.view.fragments

import android.view.View

/**
 * Asks for the focus again once the screen has settled, if the screen is still shown.
 */
class FocusRunnable(private val fragment: AddCardFragment, private val view: View?) : Runnable {
    override fun run() {
        // A fragment that was removed meanwhile is skipped, so a detached view does not take the
        // focus.
        if (fragment.isAdded) view?.requestFocus()
    }
}

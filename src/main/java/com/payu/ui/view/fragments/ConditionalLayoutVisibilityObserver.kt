/*
 * Hides the options fragment's section layout while the observed Boolean is true and shows it when
 * false.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class ConditionalLayoutVisibilityObserver(private val fragment: OptionsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        // Once data is loaded and the session is active, updates are ignored, so the layout keeps
        // its last visibility.
        if (fragment.isDataLoaded && fragment.isSessionActive) {
            return
        }
        val isLoading = t as Boolean
        if (isLoading) {
            fragment.sectionLayout?.visibility = View.GONE
        } else {
            fragment.sectionLayout?.visibility = View.VISIBLE
        }
    }
}

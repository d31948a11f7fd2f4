/*
 * Hides the options fragment's bottom layout when the observed Boolean is true and shows it when
 * false; a null value throws at the cast.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class BottomLayoutVisibilityObserver(private val fragment: OptionsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val shouldShowLayout = t as Boolean
        if (shouldShowLayout) {
            fragment.bottomLayout?.visibility = View.GONE
        } else {
            fragment.bottomLayout?.visibility = View.VISIBLE
        }
    }
}

/*
 * Shows the options fragment's footer layout when the observed Boolean is true and hides it,
 * taking no space, when false; null throws at the cast.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class FooterLayoutVisibilityObserver(private val fragment: OptionsFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val shouldShowLayout = t as Boolean
        if (shouldShowLayout) {
            fragment.footerLayout?.visibility = View.VISIBLE
        } else {
            fragment.footerLayout?.visibility = View.GONE
        }
    }
}

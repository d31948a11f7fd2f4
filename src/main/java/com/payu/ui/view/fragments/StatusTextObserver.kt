/*
 * Shows a non-null observed String in the offer fragment's status text, colored with a fixed color
 * resource, and hides the text view when the value is null.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R

class StatusTextObserver(private val fragment: OfferFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val text = t as String?
        if (text != null) {
            fragment.statusText?.text = text
            fragment.statusText?.let {
                // The context assertion throws if the fragment is detached when a non-null message
                // arrives, after the text has already been set.
                it.setTextColor(
                    ContextCompat.getColor(
                        fragment.context!!,
                        R.color.payu_color_de350b
                    )
                )
            }
            fragment.statusText?.visibility = View.VISIBLE
        } else {
            fragment.statusText?.visibility = View.GONE
        }
    }
}

/*
 * Shows the offer fragment's banner container when the observed Boolean is true and sets it to
 * GONE, taking no layout space, when false.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer

class LayoutVisibilityObserver<T>(private val fragment: OfferFragment) : Observer<T>{
    override fun onChanged(it: T) {
        val visible = it as Boolean
        fragment.bannerContainer?.visibility = if(visible) View.VISIBLE else View.GONE
    }
}

/*
 * Shows or hides the offer fragment's offer layout from an observed Boolean. When showing, it
 * copies the title and description from InternalConfig.offerInfo into the fragment's text views.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.base.models.InternalConfig

class OfferFragmentBannerObserver<T>(private val fragment: OfferFragment): Observer<T> {
    override fun onChanged(it: T) {
        val show = it as Boolean
        if(show) {
            fragment.offerLayout?.visibility = View.VISIBLE
            fragment.offerTitle?.text = InternalConfig.offerInfo?.title
            fragment.offerDescription?.text = InternalConfig.offerInfo?.description
        } else {
            fragment.offerLayout?.visibility = View.GONE
        }
    }
}

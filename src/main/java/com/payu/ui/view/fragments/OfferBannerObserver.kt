/*
 * Toggles the payment fragment's change-offer layout from an observed Boolean. When it is shown,
 * the title and details are filled from the globally held offer info.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.base.models.InternalConfig

class OfferBannerObserver<T>(private val fragment: PaymentFragment) : Observer<T> {
    override fun onChanged(it: T) {
        // Without an offer group the layout stays hidden, and the observed value is never cast.
        if (fragment.offerGroup != null) {
            val show = it as Boolean
            if (show) {
                fragment.changeOfferLayout?.visibility = View.VISIBLE
                fragment.offerTitleView?.text = InternalConfig.offerInfo?.title
                fragment.offerDetailsView?.text = InternalConfig.offerInfo?.description
            } else {
                fragment.changeOfferLayout?.visibility = View.GONE
            }
        } else {
            fragment.changeOfferLayout?.visibility = View.GONE
        }
    }
}

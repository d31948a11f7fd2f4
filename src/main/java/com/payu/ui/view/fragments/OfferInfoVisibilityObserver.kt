/*
 * When true is posted, shows the CardDetailsFragment's change-offer layout and fills in the title
 * and description of the globally configured offer; when false is posted, hides the layout.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.base.models.InternalConfig

internal class OfferInfoVisibilityObserver(private val owner: CardDetailsFragment) : Observer<Boolean> {
    override fun onChanged(offerInfoApplied: Boolean) {
        if (offerInfoApplied) {
            if (owner.changeOfferLayout != null) {
                owner.changeOfferLayout!!.visibility = View.VISIBLE
            }

            if (owner.offerTitle != null) {
                // With no offer configured, the text is set to null, which leaves the view empty.
                owner.offerTitle!!.text = InternalConfig.offerInfo?.title
            }

            if (owner.offerDetails != null) {
                owner.offerDetails!!.text = InternalConfig.offerInfo?.description
            }
        } else {
            if (owner.changeOfferLayout != null) {
                owner.changeOfferLayout!!.visibility = View.GONE
            }
        }
    }
}

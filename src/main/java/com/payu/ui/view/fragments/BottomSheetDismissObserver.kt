/*
 * Dismisses the OfferFragment's current bottom sheet when true is posted; false, or no sheet held,
 * leaves it alone.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class BottomSheetDismissObserver(private val owner: OfferFragment) : Observer<Boolean> {
    override fun onChanged(dismissBottomSheet: Boolean) {
        if (dismissBottomSheet) {
            if (owner.bottomSheet != null) {
                owner.bottomSheet!!.dismiss()
            }
        }
    }
}

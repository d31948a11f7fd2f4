/*
 * Shows a bottom sheet on the OfferFragment for each posted resource id, under the verification
 * mode tag.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class VerificationSheetObserver(private val owner: OfferFragment) : Observer<Int> {
    override fun onChanged(resourceId: Int) {
        OfferFragment.showBottomSheet(owner, resourceId, "VerificationMode_Bottom_Sheet_Tag")
    }
}

/*
 * Shows a bottom sheet on the OfferFragment for each posted resource id, under the account type
 * tag.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class AccountTypeSheetObserver(private val owner: OfferFragment) : Observer<Int> {
    override fun onChanged(resourceId: Int) {
        OfferFragment.showBottomSheet(owner, resourceId, "AccountType_Bottom_Sheet_Tag")
    }
}

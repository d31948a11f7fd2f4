/*
 * When true is posted, puts the search hint icon at the start of the PaymentFragment's search
 * field with 8dp padding; false changes nothing.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.R

internal class SearchHintObserver(private val owner: PaymentFragment) : Observer<Boolean> {
    override fun onChanged(isVisible: Boolean) {
        if (isVisible) {
            val editText = owner.searchEditText
            if (editText != null) {
                editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.payu_search_hint, 0, 0, 0)
                // getDimension returns pixels, which are truncated to Int here; this line needs
                // the fragment to be attached.
                editText.compoundDrawablePadding = owner.activity!!.resources.getDimension(R.dimen.payu_dimen_8dp).toInt()
            }
        }
    }
}

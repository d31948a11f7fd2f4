package com.payu.ui.view.fragments

import android.widget.TextView
import androidx.lifecycle.Observer

/**
 * Puts the offer title into the screen's offer title view: offerTitleView of PaymentFragment,
 * offerTitle of CardDetailsFragment.
 */
class OfferTitleObserver private constructor(private val titleView: () -> TextView?) : Observer<Any?> {
    /**
     * The view is read again at each change, so a view recreated later still gets the title.
     */
    constructor(fragment: PaymentFragment) : this({ fragment.offerTitleView })
    constructor(fragment: CardDetailsFragment) : this({ fragment.offerTitle })

    override fun onChanged(value: Any?) {
        titleView()?.text = value?.toString()
    }
}

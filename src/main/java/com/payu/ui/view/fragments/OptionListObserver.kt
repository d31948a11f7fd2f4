/*
 * Loads an observed list of payment modes into the options fragment's adapter and redraws the
 * whole list. This happens only while the fragment has both a checkout view model and a context.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.base.models.PaymentMode

class OptionListObserver<T>(private val fragment: OptionsFragment): Observer<T>{
    override fun onChanged(it: T) {
        val optionsList = it as ArrayList<PaymentMode>?
        if(fragment.checkoutViewModel != null && fragment.context != null) {
            // Once the guard passes, a null list throws.
            fragment.paymentModeAdapter?.setItems(optionsList!!)
            fragment.paymentModeAdapter?.notifyDataSetChanged()
        }
    }
}

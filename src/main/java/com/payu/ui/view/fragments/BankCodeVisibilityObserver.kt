/*
 * Shows or hides the CardDetailsFragment's offer-applied view, based on a posted flag and on
 * whether the payment option's bank code is supported for its payment type. A false flag always
 * hides the view.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.ui.model.utils.PaymentUtils

internal class BankCodeVisibilityObserver(private val owner: CardDetailsFragment) : Observer<Boolean> {
    override fun onChanged(enableBankCode: Boolean) {
        if (enableBankCode) {
            // Reads the bankCode entry from the option's other params into vpa; a params value
            // that is not a HashMap reaches getParamValue as null.
            val vpaValue = PaymentUtils.getParamValue("bankCode", owner.paymentModel?.paymentOption?.otherParams as? HashMap<*, *>)
            owner.vpa = vpaValue.toString()
            // The payment type stays null when bank codes are disabled overall, and that sends the
            // flow to the hidden branch.
            val paymentType = if (PaymentUtils.isBankCodeEnabled()) owner.paymentModel?.paymentOption?.paymentType else null
            if (paymentType != null && PaymentUtils.isBankCodeSupported(owner.vpa!!, paymentType)) {
                if (owner.offerAppliedView != null) {
                    owner.offerAppliedView!!.visibility = View.VISIBLE
                }
            } else {
                if (owner.offerAppliedView != null) {
                    owner.offerAppliedView!!.visibility = View.GONE
                }
            }
        } else {
            if (owner.offerAppliedView != null) {
                owner.offerAppliedView!!.visibility = View.GONE
            }
        }
    }
}

/*
 * Whenever the observed value changes, recomputes the net banking view model's UPI state from the
 * fragment's current payment type; the value itself is unused. For UPI it sets three availability
 * flags and a filtered option list, and for any other type it passes paymentOptions through
 * unfiltered. Nothing happens without a payment type or a net banking view model.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.base.models.PaymentType
import com.payu.ui.model.utils.PaymentUtils

class PaymentTypeObserver<T>(private val fragment: PaymentFragment) : Observer<T> {
    override fun onChanged(it: T) {
        val paymentType = fragment.paymentType
        paymentType?.let { payment ->
            fragment.netBankingViewModel?.let { viewModel ->
                when (payment) {
                    PaymentType.UPI -> {
                        // The UPI branch requires paymentOptions to be non-null, otherwise this
                        // line throws before any flag is set.
                        viewModel.upiEnabled.value = PaymentUtils.hasOptionsOfType(viewModel.paymentOptions!!, PaymentType.UPI)
                        viewModel.tezomniEnabled.value = PaymentUtils.hasOptionCode(viewModel.paymentOptions!!, "TEZOMNI")
                        viewModel.upiAvailable.value = PaymentUtils.isUpiSupported() && PaymentUtils.isOptionAvailable("UPI", PaymentType.UPI)
                        viewModel.filteredOptions.value = viewModel.paymentOptions?.let { options -> PaymentUtils.filterOptions(options) }
                    }
                    else -> viewModel.filteredOptions.value = viewModel.paymentOptions
                }
            }
        }
    }
}

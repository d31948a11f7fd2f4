/*
 * Picks the constructor that matches the requested class and passes it values from the fragment's
 * params map, under the keys emiList, paymentModel and paymentState. Any class not listed gets a
 * plain PaymentViewModel.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState

/**
 * Creates the screens' view models with the values that their fragment hands in.
 */
@Suppress("UNCHECKED_CAST")
class ViewModelFactory(
    private val application: Application,
    private val params: Map<out String?, Any?>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        UpiViewModel::class.java -> UpiViewModel(application, params)
        WalletViewModel::class.java -> WalletViewModel(application, params["paymentModel"] as PaymentModel)
        // These casts use as, so the fragment must put a value of the required type under each
        // key, or creation throws.
        EmiViewModel::class.java -> EmiViewModel(application, params["emiList"] as ArrayList<PaymentOption>)
        CardPaymentViewModel::class.java -> CardPaymentViewModel(
            application,
            params["emiList"] as ArrayList<PaymentOption>,
            params["paymentState"] as PaymentState
        )
        else -> PaymentViewModel(application)
    } as T
}

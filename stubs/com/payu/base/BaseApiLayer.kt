// Stand-in for the gateway's base layer: the API layer that the library's caller hands in
// through SdkUiInitializer.apiLayer. LocalGateway is the working implementation used here.
package com.payu.base

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentParams
import com.payu.base.models.UiConfig

abstract class BaseApiLayer {
    abstract val config: UiConfig?
    abstract val payUPaymentParams: PaymentParams?

    abstract fun fetchPaymentModes(): ArrayList<PaymentMode>

    abstract fun makePayment(paymentModel: PaymentModel, amount: Double?)

    abstract fun validateOfferDetails(
        offerType: String,
        cardNumber: String?,
        code: String?,
        emiDetails: String?,
        listener: OnValidateOfferListener
    )

    abstract fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener)
}

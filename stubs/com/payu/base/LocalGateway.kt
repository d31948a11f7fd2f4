// Stand-in for the gateway server (none can be had here): an API layer that works on this
// machine. It offers the payment modes its caller gives it, keeps every payment request in
// `payments`, answers an offer check as valid when the offer covers the payment type, and
// decodes an option's logo from the request's default drawable.
package com.payu.base

import android.content.Context
import android.graphics.BitmapFactory
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentParams
import com.payu.base.models.UiConfig
import com.payu.base.models.ValidateOfferInfo

class LocalGateway(
    private val context: Context,
    private val modes: ArrayList<PaymentMode>,
    override val config: UiConfig? = UiConfig(),
    override val payUPaymentParams: PaymentParams? = PaymentParams("100.0")
) : BaseApiLayer() {
    val payments = ArrayList<Pair<PaymentModel, Double?>>()
    val offerChecks = ArrayList<List<String?>>()
    var offerTypes: Set<String> = emptySet()

    override fun fetchPaymentModes(): ArrayList<PaymentMode> = modes

    override fun makePayment(paymentModel: PaymentModel, amount: Double?) {
        payments.add(paymentModel to amount)
    }

    override fun validateOfferDetails(
        offerType: String,
        cardNumber: String?,
        code: String?,
        emiDetails: String?,
        listener: OnValidateOfferListener
    ) {
        offerChecks.add(listOf(offerType, cardNumber, code, emiDetails))
        listener.onValidateOfferResponse(ValidateOfferInfo(offerType in offerTypes))
    }

    override fun getImageForPaymentOption(imageParam: ImageParam, listener: OnFetchImageListener) {
        listener.onImageGenerated(BitmapFactory.decodeResource(context.resources, imageParam.defaultDrawable))
    }
}

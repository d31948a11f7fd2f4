package com.payu.ui.model.utils

import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
import java.util.Locale

object PaymentUtils {
    /**
     * Returns null for a null map or a missing key.
     */
    fun getParamValue(key: String, params: HashMap<*, *>?): Any? = params?.get(key)

    /**
     * For example, "12.5" becomes "12.50". Text that is not a number, or null, gives null.
     * Locale.ROOT keeps the decimal point a dot.
     */
    fun formatAmount(amount: String?): String? =
        amount?.toDoubleOrNull()?.let { String.format(Locale.ROOT, "%.2f", it) }

    fun hasOptionsOfType(options: List<PaymentOption?>, type: PaymentType): Boolean =
        options.any { it?.paymentType == type }

    /**
     * True when an option carries the given bank code in its other params.
     */
    fun hasOptionCode(options: List<PaymentOption?>, code: String): Boolean =
        options.any { getParamValue("bankCode", it?.otherParams as? HashMap<*, *>) == code }

    /** True when the gateway offers a UPI payment mode. */
    fun isUpiSupported(): Boolean =
        SdkUiInitializer.apiLayer?.fetchPaymentModes()?.any { it.type == PaymentType.UPI } == true

    /** True when a payment mode of this type offers an option with this bank code. */
    fun isOptionAvailable(code: String, type: PaymentType): Boolean =
        SdkUiInitializer.apiLayer?.fetchPaymentModes()
            ?.any { it.type == type && hasOptionCode(it.optionDetail, code) } == true

    /** The UPI apps of the list, without the UPI ID and phone options that the "Other" header takes. */
    fun filterOptions(options: ArrayList<PaymentOption>): ArrayList<PaymentOption>? =
        ArrayList(options.filter { !hasOptionCode(listOf(it), "UPI") && !hasOptionCode(listOf(it), "TEZOMNI") })

    /** A mobile number: 10 digits starting with 6 to 9. */
    fun isValidPhone(phone: String): Boolean = Regex("[6-9][0-9]{9}").matches(phone)

    /**
     * Null when the list is empty or holds only nulls.
     */
    fun firstOption(options: ArrayList<PaymentOption?>): PaymentOption? = options.firstOrNull { it != null }

    fun createPaymentModel(paymentOption: PaymentOption, paymentFlowState: PaymentFlowState): PaymentModel =
        PaymentModel().also {
            it.paymentOption = paymentOption
            it.paymentFlowState = paymentFlowState
        }

    /**
     * A typed VPA or wallet number is checked against the offer only while an offer is set.
     */
    fun isVpaValidationEnabled(): Boolean = InternalConfig.offerInfo != null

    fun isBankCodeEnabled(): Boolean = InternalConfig.offerInfo != null

    /**
     * The text "null" counts as no code at all.
     */
    fun isBankCodeSupported(bankCode: String, paymentType: PaymentType): Boolean =
        bankCode.isNotEmpty() && bankCode != "null" &&
            (paymentType == PaymentType.UPI || paymentType == PaymentType.WALLET)

    /**
     * A VPA is name@handle; a wallet's offer is checked with its bank code, which
     * BankCodeVisibilityObserver puts in the wallet screen's vpa.
     */
    fun validateVpa(vpa: String, paymentType: PaymentType): Boolean = when (paymentType) {
        // 2 to 256 letters, digits, dots, hyphens or underscores, then @ and 2 to 64 letters.
        // "ab@okbank" passes; "a@okbank" and "ab@bank1" fail.
        PaymentType.UPI -> Regex("^[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}$").matches(vpa)
        PaymentType.WALLET -> isBankCodeSupported(vpa, paymentType)
        else -> false
    }

    /**
     * The offer type that a payment type is checked under, or null when offers do not cover it.
     */
    fun getOfferKey(paymentTypeName: String?): String? = when (paymentTypeName) {
        PaymentType.UPI.name -> "UPI"
        PaymentType.WALLET.name -> "WALLET"
        // Net banking is keyed under a different name from its enum, NB.
        PaymentType.NB.name -> "NETBANKING"
        else -> null
    }
}

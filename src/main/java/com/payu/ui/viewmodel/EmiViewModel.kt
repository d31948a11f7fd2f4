package com.payu.ui.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils
import java.util.Locale
import kotlin.math.pow

/**
 * The card form of an EMI plan: the card as in PaymentViewModel plus one of the plan's tenures,
 * picked in the tenure sheet. Pay is enabled only once a tenure is chosen, and pays the tenure
 * with the card in it.
 */
open class EmiViewModel(application: Application, emiList: ArrayList<PaymentOption>) :
    PaymentViewModel(application) {
    val emiTenureLayoutId = MutableLiveData<Int>()
    val dismissEmiTenures = MutableLiveData<Boolean>()
    val selectedInstallment = MutableLiveData<String?>()
    val emiOfferKey = MutableLiveData<String?>()
    val showEmiInterest = MutableLiveData<Boolean>()
    val emiInterestMessage = MutableLiveData<String?>()
    val emiInstallmentFocused = MutableLiveData<Boolean>()
    val hideKeyboard = MutableLiveData<Boolean>()
    /**
     * Only EMIOption entries are kept, so a tenure can only be picked from real tenures. The
     * entries are the same objects as in emiList, not copies.
     */
    val emiTenureList = MutableLiveData<ArrayList<PaymentOption>?>(ArrayList(emiList.filter { it is EMIOption }))
    var selectedTenure: EMIOption? = null

    init {
        showEmiTenures.value = true
        // The footer shows the first tenure's bank. With no tenures the footer and icon stay
        // unset.
        val first = emiTenureList.value?.firstOrNull()
        if (first != null) {
            footerEmiName.value = first.bankName
            showEmiFooter.value = true
            // With no API layer the footer still shows, without an icon.
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                ImageParam(first, false, R.drawable.payu_cards_placeholder),
                object : OnFetchImageListener {
                    override fun onImageGenerated(bitmap: Bitmap?) {
                        emiIcon.value = bitmap
                    }
                }
            )
        }
    }

    /** The monthly amount: the usual EMI formula at the tenure's yearly rate, or a plain split at 0%. */
    fun monthlyAmount(option: EMIOption): Double {
        val amount = baseAmount.value ?: 0.0
        // A tenure of 0 months counts as 1, so the split never divides by zero.
        val months = option.months.coerceAtLeast(1)
        // Yearly percent to a monthly fraction: 12% gives 12 / 1200 = 0.01.
        val rate = option.interestRate / 1200
        // At 0% the formula below would be 0 / 0, as growth - 1 is 0.
        if (rate == 0.0) return amount / months
        val growth = (1 + rate).pow(months)
        // 10000 at 12% over 12 months: growth = 1.01^12 ≈ 1.1268, so 10000 × 0.01 × 1.1268 /
        // 0.1268 ≈ 888.49 a month.
        return amount * rate * growth / (growth - 1)
    }

    fun installmentText(option: EMIOption): String =
        applicationContext.getString(R.string.payu_emi_installment, option.months, format(monthlyAmount(option)))

    /**
     * With interest, shows the rate and the total paid, monthly times months (about 10662 in the
     * example above).
     */
    fun interestText(option: EMIOption): String =
        if (option.interestRate == 0.0) applicationContext.getString(R.string.payu_emi_no_cost)
        else applicationContext.getString(
            R.string.payu_emi_interest,
            format(option.interestRate),
            format(monthlyAmount(option) * option.months.coerceAtLeast(1))
        )

    /** A tap on a tenure in the sheet: it becomes the chosen one and the sheet closes. */
    fun selectTenure(option: PaymentOption) {
        // Anything but an EMIOption leaves the current choice as it is.
        val tenure = option as? EMIOption ?: return
        selectedTenure = tenure
        selectedInstallment.value = installmentText(tenure)
        emiInterestMessage.value = interestText(tenure)
        showEmiInterest.value = true
        // bankCode is looked up only when otherParams is a HashMap; any other map is passed as
        // null.
        emiOfferKey.value = PaymentUtils.getParamValue("bankCode", tenure.otherParams as? HashMap<*, *>)?.toString()
        dismissEmiTenures.value = true
        // Runs after selectedTenure is set, so isFormValid sees the new tenure.
        updatePayButton()
    }

    override fun isEmiSelected(): Boolean = selectedTenure != null

    override fun isFormValid(): Boolean = super.isFormValid() && isEmiSelected()

    override fun createPaymentModel(): PaymentModel =
        tenureModel(super.createPaymentModel().paymentOption as? CardOption, null)

    /** The chosen tenure as an EMI option carrying what the user entered; a card payment without one. */
    protected fun tenureModel(card: CardOption?, phone: String?): PaymentModel {
        val tenure = selectedTenure ?: return super.createPaymentModel()
        // The chosen tenure object itself is changed, so the entry in emiTenureList keeps this
        // card and phone afterwards.
        tenure.paymentType = PaymentType.EMI
        tenure.cardOption = card
        tenure.phoneNumber = phone
        return PaymentUtils.createPaymentModel(tenure, PaymentFlowState())
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator on every device locale.
     */
    private fun format(value: Double) = String.format(Locale.ROOT, "%.2f", value)
}

package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils

/**
 * An EMI plan that asks for the mobile number instead of the full card. With ONLY_MOBILE_NUMBER
 * it takes the number and a tenure; any other state also takes the EMI card's number in its own
 * field once the number is valid. The typed card number, expiry, CVV and save switch are not
 * used here. It is an EmiViewModel so that the installment row and tenure sheet work as for cards.
 */
class CardPaymentViewModel(
    application: Application,
    emiList: ArrayList<PaymentOption>,
    paymentState: PaymentState
) : EmiViewModel(application, emiList) {
    private val mobileOnly = paymentState == PaymentState.ONLY_MOBILE_NUMBER
    var isMobileNumberValid = false
    var mobileNumber = ""
    var bajajCardNumber = ""

    val showMobileNumber = MutableLiveData(true)
    val mobileNumberLabelText = MutableLiveData<String?>(applicationContext.getString(R.string.payu_emi_mobile_number))
    val addCardTitle = MutableLiveData<String?>(
        applicationContext.getString(if (mobileOnly) R.string.payu_emi_enter_mobile else R.string.payu_emi_enter_mobile_card)
    )
    val hideCardNumber = MutableLiveData(mobileOnly)
    val hideCvvExpiry = MutableLiveData(true)
    val hideSaveCard = MutableLiveData(true)
    val disableCardNumber = MutableLiveData(true)
    val disableCvvExpiry = MutableLiveData(true)
    val showBajajCardNumber = MutableLiveData(!mobileOnly)
    val focusBajajCardNumber = MutableLiveData<Boolean>()
    val mobileNumberErrorMessage = MutableLiveData<String?>()
    val mobileNumberStrokeColor = MutableLiveData<Int>()
    val showMobileNumberProgress = MutableLiveData(false)
    val verifyErrorMessage = MutableLiveData<String?>()
    val disableEmiInstallment = MutableLiveData(true)
    val resetEmiSelection = MutableLiveData<Boolean>()

    /**
     * Placed after every LiveData above, since onMobileNumberChanged writes them; the payer's
     * phone, or an empty number when absent, sets the starting state.
     */
    init {
        onMobileNumberChanged(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone ?: "")
    }

    /**
     * The fragment's rule: 10 digits starting with 6 to 9. A full wrong number shows its error;
     * installments open only for a valid number, and a number that turns invalid drops the
     * chosen tenure.
     */
    fun onMobileNumberChanged(number: String) {
        mobileNumber = number
        val wasValid = isMobileNumberValid
        isMobileNumberValid = PaymentUtils.isValidPhone(number)
        // No error while typing: a 5-digit entry shows none; a 10-digit one that fails
        // isValidPhone does.
        val wrong = number.length >= 10 && !isMobileNumberValid
        mobileNumberErrorMessage.value = if (wrong) applicationContext.getString(R.string.payu_invalid_mobile_number) else null
        mobileNumberStrokeColor.value = if (wrong) R.color.payu_color_de350b else R.color.payu_color_338f9dbd
        verifyErrorMessage.value = if (wrong) applicationContext.getString(R.string.payu_emi_verify_error) else null
        showMobileNumberProgress.value = false
        // Written only on change, so observers are not told again on every keystroke.
        if (disableEmiInstallment.value != !isMobileNumberValid) disableEmiInstallment.value = !isMobileNumberValid
        if (!isMobileNumberValid && isEmiSelected()) {
            selectedTenure = null
            showEmiInterest.value = false
            resetEmiSelection.value = true
        }
        // Focus moves to the card field once, when the number turns valid, and never in
        // mobile-only mode.
        if (isMobileNumberValid && !wasValid && !mobileOnly) focusBajajCardNumber.value = true
        updatePayButton()
    }

    /** The EMI card's number: 16 digits that pass the checksum. */
    fun onBajajCardNumberChanged(number: String) {
        // Spaces and other separators are dropped: "1234 5678" counts as 8 digits.
        val digits = number.filter { it.isDigit() }
        isCardNumberValid = digits.length == 16 && luhn(digits)
        // No error before 16 digits, so the field stays quiet while typing.
        if (digits.length >= 16 && !isCardNumberValid) showCardNumberError()
        updatePayButton()
    }

    /** Only the EMI card's own field can be wrong here; the hidden card field shows nothing. */
    override fun showCardNumberError() {
        if (!mobileOnly) cardNumberErrorMessage.value = applicationContext.getString(R.string.payu_invalid_card_number)
    }

    /**
     * Mobile-only plans need no card; every plan needs a valid number and a tenure.
     */
    override fun isFormValid(): Boolean = isMobileNumberValid && (mobileOnly || isCardNumberValid) && isEmiSelected()

    override fun createPaymentModel(): PaymentModel = tenureModel(
        if (mobileOnly) null else CardOption().also {
            it.cardNumber = bajajCardNumber.filter { c -> c.isDigit() }
            it.paymentType = PaymentType.CARD
        },
        mobileNumber
    )
}

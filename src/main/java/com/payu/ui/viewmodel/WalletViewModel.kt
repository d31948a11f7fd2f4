package com.payu.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils
import com.payu.ui.model.utils.UiUtils

/**
 * The phone / VPA screen: checks what the user types (a 10-digit mobile number starting 6-9 for
 * PHONE, name@handle for VPA, either for VPA_PHONE), verifies a number, and pays with it.
 */
class WalletViewModel(application: Application, private val paymentModel: PaymentModel) :
    AndroidViewModel(application) {
    val paymentOption: PaymentOption? = paymentModel.paymentOption
    /**
     * Without a flow state the screen behaves as PHONE.
     */
    private val state = paymentModel.paymentFlowState?.paymentState ?: PaymentState.PHONE
    /**
     * The cast gives null when otherParams is not a HashMap.
     */
    private val bankCode = PaymentUtils.getParamValue("bankCode", paymentOption?.otherParams as? HashMap<*, *>)

    // A typed number is verified before paying, except for a VPA screen and the TWID wallet.
    private val verifies = state != PaymentState.VPA && bankCode != "TWID"

    var hintRequested = false
    var phoneVerifying = false
    private var hintAsked = false
    private var focused = false
    private var error = false
    private var verified = false
    private var text = ""

    /** The field's label and hint text for this state. */
    val hintState = MutableLiveData<String>()
    /** A number to put into the field before it is verified (from the phone hint). */
    val verifyState = MutableLiveData<String>()
    /** true: verified; false: verification failed; null: neither shows. */
    val verifiedState = MutableLiveData<Boolean?>()
    val offerState = MutableLiveData<String?>()
    val footerState = MutableLiveData<Boolean>()
    val consentState = MutableLiveData<String?>()
    val payState = MutableLiveData(false)
    /** true when the typed text is a number that can be verified. */
    val phoneErrorState = MutableLiveData(false)
    val gpayState = MutableLiveData(false)
    val phoneWarningState = MutableLiveData(false)
    val submitState = MutableLiveData(verifies)
    /** The field's border: a String for the theme colour, an Int for a colour resource. */
    val summaryState = MutableLiveData<Any>(R.color.payu_color_338f9dbd)
    val reloadState = MutableLiveData<Boolean>()
    val offerTitleState = MutableLiveData<String?>()
    val offerDetailsState = MutableLiveData(R.color.payu_color_36b37e)
    val keyboardVisible = MutableLiveData<Boolean>()
    val changeOfferState = MutableLiveData<Boolean>()
    val popupState = MutableLiveData(false)
    val walletFooterState = MutableLiveData<String>()
    /**
     * Ten fits a mobile number. VPA and VPA_PHONE get 50 so a name@handle fits.
     */
    val maxLengthState = MutableLiveData(if (state == PaymentState.PHONE) 10 else 50)
    val verifyLayoutState = MutableLiveData(false)
    val toastState = MutableLiveData<String>()
    val colorState = MutableLiveData(R.color.payu_color_de350b)
    val changeOfferLayoutState = MutableLiveData<Boolean>()
    val shakeState = MutableLiveData<Boolean>()

    init {
        val app = getApplication<Application>()
        hintState.value = app.getString(
            when (state) {
                PaymentState.VPA -> R.string.payu_wallet_upi_id
                PaymentState.VPA_PHONE -> R.string.payu_wallet_upi_or_mobile
                else -> R.string.payu_wallet_mobile_number
            }
        )
        val offer = InternalConfig.offerInfo
        offerTitleState.value = offer?.title
        offerState.value = offer?.description
        changeOfferLayoutState.value = offer != null
        changeOfferState.value = offer != null
        footerState.value = paymentOption?.paymentType == PaymentType.WALLET
        walletFooterState.value = paymentOption?.bankName
        consentState.value =
            if (state == PaymentState.VPA) null else app.getString(R.string.payu_wallet_consent, paymentOption?.bankName)
    }

    private fun isPhone(s: String) = PaymentUtils.isValidPhone(s)

    private fun isVpa(s: String) = PaymentUtils.validateVpa(s, PaymentType.UPI)

    private fun isValid(s: String) = when (state) {
        PaymentState.VPA -> isVpa(s)
        PaymentState.VPA_PHONE -> isVpa(s) || isPhone(s)
        else -> isPhone(s)
    }

    /**
     * A phone number pays only once verified, unless this screen skips verification. A VPA never
     * needs it: in VPA_PHONE, "a@b" can pay at once but "9876543210" waits for verifyNumber.
     */
    private fun canPay() = isValid(text) && (verified || !verifies || !isPhone(text))

    private fun showError(show: Boolean) {
        error = show
        popupState.value = show
        verifyLayoutState.value = show
        // The error colour wins over focus. "primary" is a String, so it goes to the theme colour,
        // not a resource.
        summaryState.value = when {
            show -> R.color.payu_color_de350b
            focused -> "primary"
            else -> R.color.payu_color_338f9dbd
        }
    }

    /** Each change of the field: a complete wrong number shows the error at once. */
    fun onPhoneChanged(phone: String) {
        // Any edit drops an earlier verification, so a changed number must be verified again.
        text = phone.trim()
        verified = false
        verifiedState.value = null
        phoneWarningState.value = false
        submitState.value = verifies && !isVpa(text)
        phoneErrorState.value = verifies && isPhone(text)
        // While focused, only a wrong number of 10 or more digits shows the error. "98765" stays
        // quiet; "5876543210" shows it at once. Out of focus, any wrong non-empty text shows it.
        showError(text.isNotEmpty() && !isValid(text) && (!focused || text.length >= 10 && text.all(Char::isDigit)))
        payState.value = canPay()
    }

    /** On the first focus of an empty field the phone hint is asked for. */
    fun onPhoneFocusChanged(hasFocus: Boolean) {
        focused = hasFocus
        // Gaining focus keeps the current error. Losing it re-checks the whole text.
        showError(if (hasFocus) error else text.isNotEmpty() && !isValid(text))
        // hintAsked limits the hint to once per view model. A VPA-only screen never asks.
        if (hasFocus && text.isEmpty() && state != PaymentState.VPA && !hintAsked && !phoneVerifying) {
            hintAsked = true
            phoneVerifying = true
            keyboardVisible.value = true
            reloadState.value = true
        }
    }

    fun onHintSelected(id: String) {
        phoneVerifying = false
        reloadState.value = false
        // Keeps the last 10 digits, so "+91 98765 43210" becomes "9876543210".
        val phone = id.filter(Char::isDigit).takeLast(10)
        if (isPhone(phone)) {
            verifyState.value = phone
            verifyNumber(phone)
        } else {
            toastState.value = getApplication<Application>().getString(R.string.payu_wallet_hint_invalid)
        }
    }

    /** Shows progress, then the verified text and icon, or the error with a shake. */
    fun verifyNumber(phone: String) {
        val number = phone.trim()
        if (!isPhone(number)) {
            verifiedState.value = false
            // Setting true then false lets observers see one pulse, and leaves the value ready for
            // the next shake.
            shakeState.value = true
            shakeState.value = false
            return
        }
        submitState.value = false
        gpayState.value = true
        // The result arrives on a later main-looper turn. The check below drops it if the field
        // changed meanwhile.
        Handler(Looper.getMainLooper()).post {
            gpayState.value = false
            if (number == text) {
                verified = true
                verifiedState.value = true
                phoneWarningState.value = true
                payState.value = canPay()
                keyboardVisible.value = true
            }
        }
    }

    /** Pays with the typed number or VPA and the amount with this option's charges. */
    fun submitPhone(phone: String) {
        val value = phone.trim()
        // Invalid text is ignored without any message.
        if (!isValid(value)) return
        // Only one of vpa and phoneNumber is set per call, chosen by the VPA check.
        if (isVpa(value)) paymentModel.vpa = value else paymentModel.phoneNumber = value
        SdkUiInitializer.apiLayer?.makePayment(
            paymentModel,
            UiUtils.calculateAmount(getApplication(), paymentOption?.additionalCharge, paymentOption?.gst)
        )
    }
}

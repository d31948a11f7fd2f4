package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils
import com.payu.ui.model.utils.UiUtils

/**
 * The bank-account form of net banking with standing instructions. Fields by index: 0 account
 * holder's name, 1 account number, 2 IFSC code (typed), 3 account type, 4 verification mode
 * (picked in a sheet).
 */
class SIViewModel(application: Application) : AndroidViewModel(application) {
    /** Each field's border: a String for the theme colour (focus), else a colour resource. */
    val borders = List(5) { MutableLiveData<Any>(R.color.payu_color_338f9dbd) }
    val accountTypeSheet = MutableLiveData<Int>()
    val verificationSheet = MutableLiveData<Int>()
    val dismissSheet = MutableLiveData<Boolean>()
    val keyboard = MutableLiveData<Boolean>()
    val bannerVisible = MutableLiveData<Boolean>()
    val offerVisible = MutableLiveData<Boolean>()
    val progress = MutableLiveData(false)
    val error = MutableLiveData<String?>()
    val title = MutableLiveData<String?>()
    val submitEnabled = MutableLiveData(false)
    val values = arrayOfNulls<String>(5)
    private val errors = arrayOfNulls<String>(5)
    private var bankTitle: String? = null
    /**
     * Name: letters and spaces with at least one letter. Account: 9 to 18 digits. IFSC: 4 letters,
     * a 0, then 6 letters or digits, any case. Picked fields: anything non-empty.
     */
    private val patterns = listOf(
        Regex("[A-Za-z ]*[A-Za-z][A-Za-z ]*"),
        Regex("\\d{9,18}"),
        Regex("[A-Z]{4}0[A-Z0-9]{6}", RegexOption.IGNORE_CASE),
        Regex(".+"),
        Regex(".+")
    )
    /**
     * Only the typed fields 0 to 2 have a message.
     */
    private val messages = listOf(
        R.string.offerform_name_error,
        R.string.offerform_account_number_error,
        R.string.offerform_ifsc_error
    )

    fun start(bankTitle: String, offerShown: Boolean, offerValid: Boolean) {
        this.bankTitle = bankTitle
        bannerVisible.value = offerShown
        offerVisible.value = offerShown && offerValid
        showStatus()
    }

    /**
     * An unset value counts as empty and fails every pattern.
     */
    fun isValid(field: Int) = patterns[field].matches(values[field] ?: "")

    /** A typed field that loses focus shows its error when it holds an invalid value. */
    fun onFocus(field: Int, focused: Boolean) {
        if (!focused) {
            // An empty field shows no error on leaving it.
            errors[field] = if (values[field].isNullOrEmpty() || isValid(field)) null
            else getApplication<Application>().getString(messages[field])
            showStatus()
        }
        showBorder(field, focused)
    }

    /** While typing, an error goes as soon as the value is valid. */
    fun onText(field: Int, text: String) {
        values[field] = text
        // Typing only clears an error; errors are set only when the field loses focus.
        if (errors[field] != null && isValid(field)) {
            errors[field] = null
            showStatus()
            showBorder(field, true)
        }
        // Submit needs all five fields valid, the picked ones included.
        submitEnabled.value = values.indices.all { isValid(it) }
    }

    fun openSheet(field: Int) {
        keyboard.value = false
        showBorder(field, true)
        // Field 3 opens the account types; any other field opens the verification modes.
        if (field == 3) accountTypeSheet.value = R.layout.offerform_account_types
        else verificationSheet.value = R.layout.offerform_verification_modes
    }

    fun onPick(field: Int, text: String) {
        onText(field, text)
        dismissSheet.value = true
    }

    fun onSheetClosed(field: Int) = showBorder(field, false)

    /** Sends the payment with the account details in the option's other params. */
    fun submit(option: PaymentOption) {
        keyboard.value = false
        // Submit goes off before sending, while the progress shows.
        submitEnabled.value = false
        progress.value = true
        val details = HashMap<String, Any?>()
        (option.otherParams as? Map<*, *>)?.forEach { (key, value) -> details[key.toString()] = value }
        KEYS.forEachIndexed { i, key -> details[key] = values[i]?.trim() }
        // IFSC is sent upper-case; the pattern accepts either case.
        details["ifscCode"] = values[2]?.uppercase()
        // A new option is sent, so the one passed in keeps its params.
        val paid = PaymentOption().apply {
            bankName = option.bankName
            paymentType = option.paymentType
            additionalCharge = option.additionalCharge
            gst = option.gst
            otherParams = details
        }
        SdkUiInitializer.apiLayer?.makePayment(
            PaymentUtils.createPaymentModel(paid, PaymentFlowState()),
            UiUtils.calculateAmount(getApplication(), option.additionalCharge, option.gst)
        )
    }

    private fun showBorder(field: Int, focused: Boolean) {
        borders[field].value = when {
            // The error colour wins over the focus colour.
            errors[field] != null -> R.color.payu_color_de350b
            focused -> "primary"
            else -> R.color.payu_color_338f9dbd
        }
    }

    /** The first field error in red, else the chosen bank in the primary colour. */
    private fun showStatus() {
        val firstError = errors.firstOrNull { it != null }
        // The title is set only when no field has an error.
        if (firstError != null) error.value = firstError else title.value = bankTitle
    }

    companion object {
        /**
         * The keys' order follows the field indices 0 to 4.
         */
        val KEYS = listOf("accountHolderName", "accountNumber", "ifscCode", "accountType", "verificationMode")
    }
}

/*
 * Keeps the new-card form's state: the typed text in plain vars and the view-facing values in
 * LiveData, many of which are written only when they change, so observers hear of each change
 * once. Each edit runs one validator: validateCardNumber also calls refreshOffer and validateCvv,
 * and validateExpiry and validateCvv end in updatePayButton, which asks isFormValid. Subclasses
 * hook in by overriding isFormValid, isEmiSelected and createPaymentModel. makePayment builds the
 * model through the overridable createPaymentModel and hands it, with the computed amount, to the
 * API layer.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.PaymentUtils
import com.payu.ui.model.utils.UiUtils
import java.util.Calendar

/**
 * The new-card form of AddCardFragment: it checks the card number (scheme from the leading
 * digits, length, Luhn checksum), the expiry (MM/YY, not in the past) and the CVV (the scheme's
 * length), enables Pay when all of them hold and pays with the card typed in.
 */
open class PaymentViewModel(application: Application) : AndroidViewModel(application) {
    val applicationContext: Context = application.applicationContext
    /**
     * createPaymentModel compares this to "Sodexo" to pick the option type; any other value, null
     * included, pays as a card.
     */
    var initiatedFor: String? = "Cards"
    var cardOption: CardOption? = CardOption()
    var sodexoCardOption: SodexoCardOption? = SodexoCardOption()
    val cardSeparator = " "

    /**
     * Raw field text as typed, the card number with its separators; the validators strip
     * non-digits before checking.
     */
    var cardNumber = ""
    var expiryDate = ""
    var cvv = ""
    var isCardNumberValid = false
    var isExpiryValid = false
    var isCvvValid = false
    var isNameOnCardValid = false
    var isExpiryFocused = false
    var isCvvFocused = false
    var isBankDown = false
    var checkBankDown: Boolean? = false

    val showNameOnCard = MutableLiveData<Boolean>()
    val customNote = MutableLiveData<String?>()
    val cardScheme = MutableLiveData<CardScheme?>()
    val cardType = MutableLiveData<CardType?>()
    val cardCategory = MutableLiveData<String?>()
    /**
     * Starts at the amount with no additional charge or GST; EmiViewModel's monthly amounts are
     * computed from it.
     */
    val baseAmount = MutableLiveData<Double?>(UiUtils.calculateAmount(applicationContext, null, null))
    val offerAmount = MutableLiveData<Double?>()
    /**
     * Starts at 23 characters: 19 digits plus 4 separators.
     */
    val cardNumberLength = MutableLiveData(textLength(MAX_DIGITS))
    val cvvLength = MutableLiveData(3)
    val cardNumberErrorMessage = MutableLiveData<String?>()
    val expiryErrorMessage = MutableLiveData<String?>()
    val cvvErrorMessage = MutableLiveData<String?>()
    val offerMessage = MutableLiveData<String?>()
    val offerTextColor = MutableLiveData<Int>()
    val offerAvailable = MutableLiveData<Boolean>()
    val bankDown = MutableLiveData<Boolean?>()
    val cardNumberFocused = MutableLiveData<Boolean>()
    val nameOnCardFocused = MutableLiveData<Boolean>()
    val expiryFocused = MutableLiveData<Boolean>()
    val cvvFocused = MutableLiveData<Boolean>()
    val cardNumberCompleted = MutableLiveData<Boolean>()
    val expiryCompleted = MutableLiveData<Boolean>()
    val cvvCompleted = MutableLiveData<Boolean>()
    val payEnabled = MutableLiveData(false)
    val clearExpiry = MutableLiveData<Boolean>()
    val showOverlay = MutableLiveData<Boolean>()
    val expiryToolTip = MutableLiveData<ToolTipModel?>()
    val cvvToolTip = MutableLiveData<View?>()
    val dismissToolTip = MutableLiveData<Boolean>()
    val showEmiTenures = MutableLiveData<Boolean>()
    val cardNumberLabelText = MutableLiveData<String?>()
    val showConsent = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val emiIcon = MutableLiveData<Bitmap?>()
    val footerEmiName = MutableLiveData<String?>()
    val showEmiFooter = MutableLiveData<Boolean>()

    /**
     * Scheme, valid lengths and CVV length found from the number typed so far; unknown leading
     * digits give no scheme, and such a number is never valid.
     */
    open fun validateCardNumber() {
        val digits = cardNumber.filter { it.isDigit() }
        val scheme = schemeOf(digits)
        val type = when (scheme) {
            null -> null
            // RuPay and Maestro count as debit and every other known scheme as credit; no scheme
            // gives no type and no category.
            CardScheme.RUPAY, CardScheme.MAESTRO -> CardType.DC
            else -> CardType.CC
        }
        if (cardType.value != type) cardType.value = type
        if (cardCategory.value != type?.name) cardCategory.value = type?.name
        // The scheme goes last: its observer stores it in the card's BIN info, which the type
        // and category observers create.
        if (cardScheme.value != scheme) cardScheme.value = scheme
        val lengths = lengthsOf(scheme)
        // The field fits the scheme's longest number: 16 digits for Visa gives 19 characters, 15
        // for Amex gives 18.
        val length = textLength(lengths.last())
        if (cardNumberLength.value != length) cardNumberLength.value = length
        val cvvDigits = if (scheme == CardScheme.AMEX) 4 else 3
        if (cvvLength.value != cvvDigits) cvvLength.value = cvvDigits
        isCardNumberValid = scheme != null && digits.length in lengths && luhn(digits)
        cardOption?.cardNumber = digits
        // The error shows only once the number reaches the scheme's longest length: a Visa failing
        // Luhn shows it at 16 digits, and an unknown scheme only at 19. Any case that doesn't meet
        // that condition clears an existing error.
        if (!isCardNumberValid && digits.length >= lengths.last()) showCardNumberError()
        else if (cardNumberErrorMessage.value != null) cardNumberErrorMessage.value = null
        refreshOffer()
        // The CVV is checked again because the scheme decides its length, for example 3 digits
        // becoming 4 for Amex.
        validateCvv()
    }

    open fun showCardNumberError() {
        cardNumberErrorMessage.value = applicationContext.getString(
            if (cardNumber.isBlank()) R.string.payu_enter_card_number else R.string.payu_invalid_card_number
        )
    }

    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        cardNumberFocused.value = hasFocus
        if (!hasFocus && !isCardNumberValid) showCardNumberError()
    }

    /**
     * MM/YY with a month from 01 to 12, in this month or later. A wrong month or a full date in
     * the past shows the error at once; the field's own leaving shows it for an unfinished one.
     */
    fun validateExpiry() {
        val digits = expiryDate.filter { it.isDigit() }
        val month = digits.take(2).toIntOrNull()
        // The month is judged as soon as two digits exist, so 00 or 13 fails before the year is
        // typed.
        val badMonth = digits.length >= 2 && (month == null || month !in 1..12)
        isExpiryValid = false
        if (digits.length == 4 && !badMonth) {
            val now = Calendar.getInstance()
            val year = 2000 + digits.substring(2).toInt()
            val thisYear = now.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, hence the +1; a card expiring in the current month is
            // still valid. month is non-null here because four digits with a good month were
            // parsed.
            isExpiryValid = year > thisYear || (year == thisYear && month!! >= now.get(Calendar.MONTH) + 1)
            cardOption?.expiryMonth = digits.take(2)
            cardOption?.expiryYear = year.toString()
        }
        val error = badMonth || (digits.length == 4 && !isExpiryValid)
        val message = if (error) applicationContext.getString(R.string.payu_invalid_expiry) else null
        // The message is written only on an error, a valid date or while the field has focus; an
        // unfinished date without focus keeps whatever message it had.
        if ((error || isExpiryValid || isExpiryFocused) && expiryErrorMessage.value != message) {
            expiryErrorMessage.value = message
        }
        updatePayButton()
    }

    /**
     * As many digits as the scheme's CVV has (4 for Amex, else 3).
     */
    fun validateCvv() {
        // Falls back to 3 digits when no length is set. This method only clears the error and
        // never sets one.
        isCvvValid = cvv.length == (cvvLength.value ?: 3) && cvv.all { it.isDigit() }
        cardOption?.cvv = cvv
        if (isCvvValid && cvvErrorMessage.value != null) cvvErrorMessage.value = null
        updatePayButton()
    }

    /**
     * The name on card counts only while its field is shown.
     */
    open fun isFormValid(): Boolean =
        isCardNumberValid && isExpiryValid && isCvvValid && (showNameOnCard.value != true || isNameOnCardValid)

    open fun updatePayButton() {
        val enabled = isFormValid()
        // Written only on change, so observers are not notified on every keystroke.
        if (payEnabled.value != enabled) payEnabled.value = enabled
    }

    open fun isEmiSelected(): Boolean = false

    fun showCvvToolTip() {
        showOverlay.value = true
        cvvToolTip.value = UiUtils.getToolTip(
            applicationContext.getString(R.string.payu_cvv),
            applicationContext.getString(R.string.payu_cvv_tooltip),
            applicationContext, false, null
        )
    }

    /**
     * A valid card with an offer set shows the offer's title under the card number.
     */
    fun refreshOffer() {
        val offer = isCardNumberValid && InternalConfig.offerInfo != null
        // The message is written only when availability changes: true sets the offer's title and
        // false clears it.
        if (offerAvailable.value != offer) {
            offerAvailable.value = offer
            offerMessage.value = if (offer) InternalConfig.offerInfo?.title else null
        }
    }

    /**
     * The card as typed, as a CARD option, or as a SODEXO option when the screen was opened for
     * Sodexo.
     */
    protected open fun createPaymentModel(): PaymentModel {
        val card = cardOption ?: CardOption()
        // For Sodexo the card's fields are copied onto the Sodexo option; expiry and BIN info come
        // from cardOption, where validateExpiry and the scheme's observer store them.
        val option: CardOption = if (initiatedFor == "Sodexo") (sodexoCardOption ?: SodexoCardOption()) else card
        option.cardNumber = cardNumber.filter { it.isDigit() }
        option.expiryMonth = card.expiryMonth
        option.expiryYear = card.expiryYear
        option.cvv = cvv
        option.nameOnCard = card.nameOnCard
        option.shouldSaveCard = card.shouldSaveCard
        option.cardBinInfo = card.cardBinInfo
        option.paymentType = if (initiatedFor == "Sodexo") PaymentType.SODEXO else PaymentType.CARD
        return PaymentUtils.createPaymentModel(option, PaymentFlowState())
    }

    open fun makePayment() {
        val model = createPaymentModel()
        val option = model.paymentOption
        // The amount is computed again with the option's additional charge and GST, unlike
        // baseAmount, which uses neither.
        SdkUiInitializer.apiLayer?.makePayment(
            model,
            UiUtils.calculateAmount(applicationContext, option?.additionalCharge, option?.gst)
        )
    }

    companion object {
        /**
         * The longest number accepted; Maestro and unknown schemes allow up to it.
         */
        private const val MAX_DIGITS = 19

        /** The field's length with a separator between groups of 4 digits. */
        fun textLength(digits: Int) = digits + (digits - 1) / 4

        /**
         * The checks run in order, so the earlier prefix wins: 6011 is Discover before 60 is
         * RuPay, and 508 is RuPay before 50 is Maestro. An empty string gives null, while a single
         * leading 4 is already Visa.
         */
        fun schemeOf(digits: String): CardScheme? {
            val two = digits.take(2).toIntOrNull() ?: return null
            val four = digits.take(4).toIntOrNull()
            return when {
                digits.startsWith("4") -> CardScheme.VISA
                two in 51..55 || (four != null && four in 2221..2720) -> CardScheme.MASTERCARD
                two == 34 || two == 37 -> CardScheme.AMEX
                two == 36 || two == 38 || two == 39 || (digits.take(3).toIntOrNull() ?: 0) in 300..305 -> CardScheme.DINERS
                two == 35 -> CardScheme.JCB
                digits.startsWith("6011") || two == 64 -> CardScheme.DISCOVER
                digits.startsWith("508") || two == 60 || two == 65 || two == 81 || two == 82 -> CardScheme.RUPAY
                two == 50 || two in 56..58 || two == 63 || two == 67 -> CardScheme.MAESTRO
                else -> null
            }
        }

        /**
         * Unknown numbers get 12 to 19 digits here, yet validateCardNumber still rejects them for
         * having no scheme.
         */
        fun lengthsOf(scheme: CardScheme?): IntRange = when (scheme) {
            CardScheme.AMEX -> 15..15
            CardScheme.DINERS -> 14..14
            CardScheme.MAESTRO, null -> 12..MAX_DIGITS
            else -> 16..16
        }

        /**
         * Doubles every second digit from the right, taking 9 off results above 9, and needs a sum
         * divisible by 10: for "18", 8 + 1×2 = 10, so it passes. Empty input never passes.
         */
        fun luhn(digits: String): Boolean = digits.isNotEmpty() && digits.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0
    }
}

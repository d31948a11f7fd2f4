/*
 * Drives the add-card payment form. It inflates the form and picks one of three view models from
 * its arguments. It then wires the inputs to the fragment as focus, click, check and text-monitor
 * listeners, and turns the view models' LiveData into view changes. Input flows in a loop: the
 * listeners push typed text and focus into the view model, which validates it and posts LiveData
 * that observeViewModel renders as border strokes, error texts, visibility and focus moves. A
 * second view model, scoped to the activity, carries offer and amount state. The pay button ends
 * in submitCard, which starts payment, asks the API layer to validate an offer with the fragment
 * as callback, or registers a connectivity receiver when offline.
 */
package com.payu.ui.view.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenureAdapter
import com.payu.ui.model.managers.ConnectivityState
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.HexColorValidator
import com.payu.ui.model.utils.ScrollLayoutListener
import com.payu.ui.model.utils.UiUtils
import com.payu.ui.model.widgets.EmiTenureSheet
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.model.widgets.MonitoringEditText.TextMonitorListener
import com.payu.ui.view.CardInputFormatter
import com.payu.ui.viewmodel.CardPaymentViewModel
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Acts as the listener for nearly all of its own views. Clicks, focus changes, the save-card
 * switch, monitored text, the EMI tenure sheet and offer validation results all arrive at methods
 * of this one instance, which forward them into viewModel.
 */
class AddCardFragment : Fragment(), ViewCallbacks, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
    EmiTenureSheet.EmiTenureSheetListener, TextMonitorListener, OnValidateOfferListener {

    /**
     * View references are looked up once in onCreateView and stay null if the layout lacks the id.
     * Most uses go through safe calls, but the places that use !! require the view to exist.
     */
    var mobileNumberLabel: TextView? = null
    var mobileNumberLayout: RelativeLayout? = null
    var mobileNumberError: TextView? = null
    var mobileNumberInput: EditText? = null
    var mobileNumberProgress: ProgressBar? = null
    var cvvExpiryLayout: LinearLayout? = null

    var addNewCardTitle: TextView? = null
    var verifyErrorText: TextView? = null
    var verifyErrorLayout: RelativeLayout? = null
    var emiIcon: ImageView? = null
    var selectEmiInstallmentText: TextView? = null
    var emiInstallmentLayout: RelativeLayout? = null
    var emiFooterLayout: LinearLayout? = null
    var footerEmiNameText: TextView? = null
    var emiTenuresLayout: RelativeLayout? = null
    var emiTenureSheet: EmiTenureSheet? = null
    var selectInstallmentText: TextView? = null
    var emiInterestText: TextView? = null
    var emiTenureAdapter: EmiTenureAdapter? = null
    /**
     * Holds the EMI options read from the arguments. A non-empty list selects an EMI or
     * card-payment view model in onCreateView, and the emiTenureList observer later replaces it
     * with the view model's list, which setupEmiTenures shows in the tenure sheet.
     */
    var emiList: ArrayList<PaymentOption>? = null
    /**
     * Holds a PaymentViewModel, EmiViewModel or CardPaymentViewModel. Observers and handlers that
     * need subtype members cast with as?, so they do nothing when the other types are in use.
     */
    var viewModel: PaymentViewModel? = null
    var saveCardSwitch: SwitchCompat? = null
    var payButton: Button? = null
    var bajajCardNumberInput: EditText? = null
    var expiryInput: EditText? = null
    var cvvInput: EditText? = null
    var nameOnCardInput: EditText? = null
    var cardNumberInput: MonitoringEditText? = null
    var cardNumberLayout: RelativeLayout? = null
    var cvvLayout: RelativeLayout? = null
    var expiryLayout: RelativeLayout? = null
    var summaryTitleText: TextView? = null
    var summaryTitleLayout: RelativeLayout? = null
    var issuerImage: ImageView? = null
    var cardNumberLabel: TextView? = null
    var expiryTooltipIcon: ImageView? = null
    var offerText: TextView? = null
    var nameOnCardLayout: LinearLayout? = null
    var consentText: TextView? = null
    var addCardLayout: LinearLayout? = null
    var cvvTooltipIcon: ImageView? = null
    var expiryError: TextView? = null
    var cvvError: TextView? = null
    var addCardScrollView: NestedScrollView? = null
    var activityScrollView: NestedScrollView? = null
    var nameOnCardContainer: RelativeLayout? = null
    var transparentOverlay: View? = null
    var changeOfferLayout: RelativeLayout? = null
    var changeOfferButton: TextView? = null
    var offerTitleText: TextView? = null
    var offerDetailsText: TextView? = null
    /**
     * Duration in milliseconds of the name-on-card fade-in and fade-out.
     */
    val animationDuration = 500L
    /**
     * Set when a name-on-card fade-out starts. While it is true, later hide events start no second
     * fade.
     */
    var animating = false
    /**
     * Becomes true the first time the save-card switch is turned off. Because of this, the "will
     * be saved" message appears only when the switch is turned back on after such a switch-off.
     */
    var saveCardPrompted = false
    /**
     * originalAmount caches the latest baseAmount, so each offerAmount update can send both the
     * original and the current amount to offerViewModel. Both amounts stay 0.0 until the view
     * model posts.
     */
    var originalAmount: Double? = 0.0
    var currentAmount: Double? = 0.0
    /**
     * Obtained through ViewModelProvider(activity), so it is the same instance any other lookup on
     * that activity returns. viewModel, by contrast, is scoped to this fragment.
     */
    var offerViewModel: CheckoutViewModel? = null
    /**
     * Read from the arguments. With a non-empty emiList, FULL_CARD_DETAILS selects EmiViewModel
     * and any other non-null value selects CardPaymentViewModel. ONLY_MOBILE_NUMBER also stops
     * card-number text from reaching the view model in onMonitoredInput.
     */
    var paymentState: PaymentState? = null
    /**
     * The global layout listener registered while the overlay is shown. It is kept here so that
     * hiding the overlay and onDestroy can unregister it.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Mirrors viewModel.offerAvailable. When it is false, submitCard reports the offer as not
     * validated instead of calling the API.
     */
    var offerEnabled = false
    /**
     * EMI offer key taken from EmiViewModel.emiOfferKey. It is sent as the offer code when
     * submitCard validates an EMI offer.
     */
    var offerCode: String? = null
    /**
     * Mirrors showConsent. The card-number focus handler runs its offline check only while the
     * consent text is shown.
     */
    var consentVisible = false
    /**
     * Screen name used for analytics events and copied to the view model as initiatedFor. The
     * initiated_from argument replaces this default, and the exact value "Sodexo" switches the
     * form to Sodexo mode.
     */
    var initiatedFrom: String = "Cards"

    /**
     * Arguments for the card-number and expiry CardInputFormatter instances. The expiry formatter
     * uses '/' as its separator, while the card formatter takes its separator from the view
     * model's cardSeparator.
     */
    val cardGroupSize = 5
    val expiryGroupSize = 3
    val expirySeparator = '/'

    /**
     * Each watcher is built in onCreateView and attached to its own input, so they exist only once
     * the view has been created.
     */
    var cardNumberWatcher: CardInputFormatter? = null
    var expiryWatcher: CardInputFormatter? = null
    var cvvWatcher: CardInputFormatter? = null
    var nameWatcher: CardInputFormatter? = null
    var mobileWatcher: CardInputFormatter? = null
    var bajajWatcher: CardInputFormatter? = null



    /**
     * Builds the view in a fixed order: look up views and attach listeners, apply configured
     * colors, choose and configure the view model, attach the formatters, then register the
     * observers. The formatters and observeViewModel both dereference viewModel, so the view model
     * must be chosen before either.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.add_card_layout, container,false)
        nameOnCardInput = view.findViewById(R.id.etNameOnCard)
        cardNumberInput = view.findViewById(R.id.et_add_card)
        bajajCardNumberInput = view.findViewById(R.id.et_bajaj_card_no)
        cardNumberLayout = view.findViewById(R.id.rlCardNumber)
        cardNumberLabel = view.findViewById(R.id.tvCardNumberLabel)
        mobileNumberLabel = view.findViewById(R.id.tvMobileNumberLabel)
        mobileNumberLayout = view.findViewById(R.id.rlMobileNumber)
        mobileNumberError = view.findViewById(R.id.tvMobileNumberError)
        mobileNumberInput = view.findViewById(R.id.etMobileNumber)
        mobileNumberProgress = view.findViewById(R.id.pbMobileNumber)
        cvvExpiryLayout = view.findViewById(R.id.llCvvExpiry)
        // Prefills the mobile number from the payment parameters. A null phone leaves the field
        // empty, because TextView treats null text as empty.
        mobileNumberInput?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)
        offerText = view.findViewById(R.id.tvOfferText)
        expiryInput = view.findViewById(R.id.etExpiry)
        cvvInput = view.findViewById(R.id.etCvv)
        payButton = view.findViewById(R.id.btnPay)
        saveCardSwitch = view.findViewById(R.id.switchSaveCard)
        addCardLayout = view.findViewById(R.id.llAddCard)
        verifyErrorLayout = view.findViewById(R.id.rlVerifyError)
        verifyErrorText = view.findViewById(R.id.tvVerifyError)
        emiIcon = view.findViewById(R.id.ivEmiIcon)
        selectEmiInstallmentText = view.findViewById(R.id.tvSelectEmiInstallment)
        emiInstallmentLayout = view.findViewById(R.id.rlEmiInstallment)
        expiryLayout = view.findViewById(R.id.rlExpiry)
        cvvLayout = view.findViewById(R.id.rlCvv)
        summaryTitleText = view.findViewById(R.id.tv_si_summary_title)
        summaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        selectInstallmentText = view.findViewById(R.id.tvSelectInstallment)
        emiInterestText = view.findViewById(R.id.tvEmiInterest)
        issuerImage = view.findViewById(R.id.iv_issuer_image)
        expiryTooltipIcon = view.findViewById(R.id.ivToolTipExpiry)
        emiFooterLayout = view.findViewById(R.id.llEMItFooter)
        footerEmiNameText = view.findViewById(R.id.tvFooterEmiName)
        emiTenuresLayout = view.findViewById(R.id.rlEmiTenuresLayout)
        expiryError = view.findViewById(R.id.tvErrorExpiry)
        cvvError = view.findViewById(R.id.tvErrorCvv)
        nameOnCardLayout = view.findViewById(R.id.llNameOnCard)
        consentText = view.findViewById(R.id.tv_consent_text)
        cvvTooltipIcon = view.findViewById(R.id.ivToolTipCvv)
        addCardScrollView = view.findViewById(R.id.scrollViewAddCard)
        // Looked up in the hosting activity rather than in the inflated view, because this scroll
        // view belongs to the activity's layout. findViewById returns null when the activity has
        // no such id.
        activityScrollView = activity?.findViewById(R.id.scrollViewActivity)
        transparentOverlay = view.findViewById(R.id.transparentView)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        offerTitleText = view.findViewById(R.id.tvOfferTitle)
        offerDetailsText = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton?.setOnClickListener(this)
        transparentOverlay?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        expiryTooltipIcon?.setOnClickListener(this)
        cvvTooltipIcon?.setOnClickListener(this)
        cardNumberInput?.onFocusChangeListener = this
        mobileNumberInput?.onFocusChangeListener = this
        bajajCardNumberInput?.onFocusChangeListener = this
        addNewCardTitle = view.findViewById(R.id.tvAddNewCard)
        cardNumberInput?.setOnMonitorListener(this)
        expiryInput?.onFocusChangeListener = this
        cvvInput?.onFocusChangeListener = this
        nameOnCardInput?.onFocusChangeListener = this
        saveCardSwitch?.setOnCheckedChangeListener(this)
        emiInstallmentLayout?.setOnClickListener(this)
        nameOnCardContainer = view.findViewById(R.id.rlNameOnCard)
        val context = requireContext()
        val apiLayer = SdkUiInitializer.apiLayer

        val primaryColor = apiLayer?.config?.primaryColor
        UiUtils.applyPrimaryColor(context, payButton, primaryColor,
            R.color.one_payu_colorPrimary)

        val baseTextColor = SdkUiInitializer.apiLayer?.config?.baseTextColor
        UiUtils.setBaseTextColor(payButton,baseTextColor)

        // Requires the layout to contain switchSaveCard; the !! throws otherwise.
        val switch = saveCardSwitch!!

        val primaryColorAccent = SdkUiInitializer.apiLayer?.config?.primaryColorAccent
        // A configured accent is used only if it is non-empty and accepted by HexColorValidator,
        // so a malformed value never reaches Color.parseColor. Otherwise the default accent
        // resource is used.
        val colorAccent = if (!primaryColorAccent.isNullOrEmpty() &&
            HexColorValidator.isValid(primaryColorAccent)) {
            Color.parseColor(primaryColorAccent)
        } else {
            ContextCompat.getColor(context, R.color.one_payu_colorAccent)
        }
        // ColorStateList picks the first state set that matches. A checked switch matches the
        // checked set, and the empty set matches anything, so it covers the unchecked state. Index
        // 0 of each color array is therefore the "on" color and index 1 the "off" color.
        val thumbStates = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())

        // An alpha of 77 out of 255 is about 30 percent opacity. The track is thus a faded accent
        // when on and a faded gray when off, while the thumb uses the full colors.
        val trackColors = intArrayOf(
            ColorUtils.setAlphaComponent(colorAccent, 77),
            ColorUtils.setAlphaComponent(Color.GRAY, 77)
        )

        val thumbColors = intArrayOf(
            colorAccent,
            Color.GRAY
        )

        val trackDrawable = switch.trackDrawable
        // DrawableCompat.wrap lets setTintList apply on platform versions where the switch
        // drawables lack native tint-list support.
        val wrappedTrack = DrawableCompat.wrap(trackDrawable)
        DrawableCompat.setTintList(wrappedTrack, ColorStateList(thumbStates, trackColors))

        val thumbDrawable = switch.thumbDrawable
        val wrappedThumb = DrawableCompat.wrap(thumbDrawable)
        DrawableCompat.setTintList(wrappedThumb, ColorStateList(thumbStates, thumbColors))

        // activity?.let yields Unit whenever an activity exists, because its body ends with
        // observeViewModel(), which returns Unit. The trailing elvis therefore throws only when
        // the fragment has no activity.
        activity?.let { activity ->
            offerViewModel = ViewModelProvider(activity).get(CheckoutViewModel::class.java)
            val extras: HashMap<String, Any> = hashMapOf()
            // View model choice works as follows. No EMI list gives PaymentViewModel. An EMI list
            // with FULL_CARD_DETAILS gives EmiViewModel, and an EMI list with any other non-null
            // state gives CardPaymentViewModel. A non-empty list with a null paymentState leaves
            // viewModel unassigned, while the formatter setup below needs viewModel!!, so a list
            // must come with a state.
            if (emiList.isNullOrEmpty()) {
                // On a first creation viewModel is still null at this call, so the
                // onCardNumberFocusChanged call inside focusViewDelayed has no effect here.
                focusViewDelayed(cardNumberInput)
                // Scoped to this fragment. The extras map handed to ViewModelFactory stays empty
                // in this branch.
                viewModel = ViewModelProvider(
                    this,
                    ViewModelFactory(requireActivity().application, extras)
                ).get(PaymentViewModel::class.java)
            } else {
                if (paymentState != null) {
                    when (paymentState) {
                        PaymentState.FULL_CARD_DETAILS -> {
                            focusViewDelayed(cardNumberInput)
                            // emiList cannot be null here, because this branch is reached only
                            // when emiList is non-empty.
                            extras["emiList"] = emiList!!
                            viewModel = ViewModelProvider(
                                this,
                                ViewModelFactory(requireActivity().application, extras)
                            ).get(EmiViewModel::class.java)
                        }

                        else -> {
                            extras["emiList"] = emiList!!
                            extras["paymentState"] = paymentState!!
                            viewModel = ViewModelProvider(
                                this,
                                ViewModelFactory(requireActivity().application, extras)
                            ).get(CardPaymentViewModel::class.java)
                        }
                    }
                }
            }
            viewModel?.let { paymentViewModel ->
                paymentViewModel.initiatedFor = initiatedFrom
                // Only an initiatedFor of exactly "Sodexo" selects SODEXO and forces the
                // name-on-card field visible. Any other value, the default "Cards" included, uses
                // CARD when matching custom notes.
                val paymentType = if (initiatedFrom.isNotEmpty() && paymentViewModel.initiatedFor == "Sodexo") {
                    paymentViewModel.showNameOnCard.value = true
                    PaymentType.SODEXO
                } else PaymentType.CARD

                // An empty list gives no note; otherwise the last matching note, or an empty one
                val customNoteDetails = SdkUiInitializer.apiLayer?.config?.customNoteDetails
                var customNote: String? = null
                if (customNoteDetails == null || customNoteDetails.isNotEmpty()) {
                    var matchedNote: String? = ""
                    customNoteDetails?.forEach { note ->
                        if (note.custom_note_category?.contains(paymentType) == true) {
                            matchedNote = note.custom_note
                        }
                    }
                    customNote = matchedNote
                }
                paymentViewModel.customNote.value = customNote
            }

            // Defaults before any user action: the card option starts unsaved and the Sodexo
            // option saved. onCheckedChanged later overwrites both from the switch, and the pay
            // click overwrites cardOption once more.
            viewModel?.cardOption?.shouldSaveCard = false
            viewModel?.sodexoCardOption?.shouldSaveCard = true
            // EMI journeys send a screen event prefixed with L4 and all others with L3. For
            // example, the default initiatedFrom produces "L3 Cards".
            if (initiatedFrom == PaymentType.EMI.name) {
                offerViewModel?.sendScreenEvent("L4 $initiatedFrom")
            } else {
                offerViewModel?.sendScreenEvent("L3 $initiatedFrom")
            }

            // Initialize card input formatters
            cardNumberWatcher = CardInputFormatter(
                cardNumberInput!!,
                cardGroupSize,
                viewModel!!.cardSeparator[0],
                this
            )
            expiryWatcher = CardInputFormatter(
                expiryInput!!,
                expiryGroupSize,
                expirySeparator,
                this
            )
            cvvWatcher = CardInputFormatter(
                cvvInput!!,
                6,
                '\u0000',
                this
            )
            nameWatcher = CardInputFormatter(
                nameOnCardInput!!,
                6,
                '\u0000',
                this
            )
            mobileWatcher = CardInputFormatter(
                mobileNumberInput!!,
                6,
                '\u0000',
                this
            )
            bajajWatcher = CardInputFormatter(
                bajajCardNumberInput!!,
                6,
                '\u0000',
                this
            )
            cardNumberInput?.addTextChangedListener(cardNumberWatcher)
            expiryInput?.addTextChangedListener(expiryWatcher)
            cvvInput?.addTextChangedListener(cvvWatcher)
            nameOnCardInput?.addTextChangedListener(nameWatcher)
            mobileNumberInput?.addTextChangedListener(mobileWatcher)
            bajajCardNumberInput?.addTextChangedListener(bajajWatcher)

            // Registered last, once viewModel and the watchers exist. Every observer is bound to
            // viewLifecycleOwner, so it stops when the view is destroyed and is registered again
            // by the next onCreateView.
            observeViewModel()
        } ?: throw Exception("Invalid Activity")
        return view
    }

    /**
     * Runs before onCreateView, so emiList, paymentState and initiatedFrom are already set when
     * the view model is chosen there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key gives null for emiList. The as? cast turns a missing paymentState, or
            // one of another type, into null.
            emiList = it.getParcelableArrayList("emiList")
            paymentState = it.get("paymentState") as? PaymentState
            // initiatedFrom keeps its default "Cards" unless the argument is present.
            if (it.get("initiated_from") != null) {
                initiatedFrom = it.getString("initiated_from").toString()
            }
        }
    }

    /**
     * Focuses the view at once and again through FocusRunnable after 500 ms. Handler() posts to
     * the current thread's looper. The view model is told that the card number gained focus even
     * when the view passed in is the Bajaj card input.
     */
    fun focusViewDelayed(view: View?) {
        view?.requestFocus()
        viewModel?.onCardNumberFocusChanged(true)
        Handler().postDelayed(FocusRunnable(this, view), 500)
    }

    /**
     * Moves the cursor after the last character of the card number. The text must be non-null for
     * the !! to pass.
     */
    override fun moveCursorToEnd() {
        cardNumberInput?.let { it.setSelection(it.text!!.length) }
    }

    /**
     * Each observer translates one LiveData into view changes. Many share one stroke pattern: the
     * field's GradientDrawable background gets a 3-pixel border in the primary color when focused,
     * a neutral color when idle, or red on error. mutate() keeps the change from spreading to
     * other views sharing the same drawable state. The casts require those backgrounds to be
     * GradientDrawable instances.
     */
    fun observeViewModel() {
        // handle view updates

        viewModel?.cardScheme?.observe(viewLifecycleOwner, Observer { cardScheme ->
            if (cardScheme != null) {
                // Stores the scheme on the bin info before the image request, so the card option
                // sent with the request already carries it. If cardBinInfo is null, the assignment
                // is skipped.
                viewModel?.cardOption?.cardBinInfo?.cardScheme = cardScheme
                val cardOption = viewModel?.cardOption!!
                // Requests the issuer image for the card option, passing the placeholder drawable
                // as part of the ImageParam. ImageLoadCallback receives the result.
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    ImageParam(cardOption, true, R.drawable.payu_cards_placeholder),
                    ImageLoadCallback(this)
                )
            } else {
                // With no detected scheme, the issuer image falls back to the placeholder
                // directly, without a request.
                issuerImage?.setImageResource(R.drawable.payu_cards_placeholder)
            }
        })

        // Only cached here. The amount is forwarded together with each later offerAmount update.
        viewModel?.baseAmount?.observe(viewLifecycleOwner, Observer { amt ->
            originalAmount = amt
        })

        viewModel?.offerAmount?.observe(viewLifecycleOwner, Observer { amt ->
            currentAmount = amt
            // Uses whatever baseAmount has arrived so far; if offerAmount posts first,
            // originalAmount is still 0.0.
            offerViewModel?.updateAmount(originalAmount, amt)
        })

        // Replaces all input filters with a single length limit, then trims existing text that is
        // at least that long. For example, with length 19 and 20 characters present, the first 19
        // are kept and the cursor is placed at 19. A length of 0 or less only sets the filter.
        viewModel?.cardNumberLength?.observe(viewLifecycleOwner, Observer { length ->
            cardNumberInput?.filters = arrayOf(
                InputFilter.LengthFilter(length)
            )
            if (length > 0) {
                if (cardNumberInput?.text?.length!! >= length) {
                    cardNumberInput?.setText(cardNumberInput?.text?.toString()?.substring(0, length))
                    cardNumberInput?.setSelection(length)
                }
            }
        })

        // As with the card number, this replaces every filter on the CVV input with the posted
        // maximum length.
        viewModel?.cvvLength?.observe(viewLifecycleOwner, Observer { length ->
            cvvInput?.filters =
                arrayOf(InputFilter.LengthFilter(length))
        })

        //Card Number
        viewModel?.cardNumberErrorMessage?.observe(viewLifecycleOwner, Observer { it ->
            if (it == null) {
                // With no error, the card border depends on focus: primary color while the input
                // has focus, neutral otherwise. offerText doubles as the card-number message line.
                // It is reset to the offer string in green and hidden here, and the else branch
                // shows the error in red.
                if (cardNumberInput!!.hasFocus()) {
                    val activityContext = requireActivity()
                    val fieldLayout = cardNumberLayout
                    val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                    // The configured primary color is used only when it is non-empty and valid
                    // hex. Otherwise the default primary color resource is used, and a null
                    // background skips the stroke entirely.
                    if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                        HexColorValidator.isValid(primaryColor)) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                    } else if (fieldLayout != null) {
                        val background = fieldLayout.background
                        if (background != null) {
                            val gradientDrawable = fieldLayout.background as GradientDrawable
                            gradientDrawable.mutate()
                            gradientDrawable.setStroke(
                                3,
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.one_payu_colorPrimary
                                )
                            )
                        }

                    }

                } else {
                    val activityContext = requireContext()
                    val fieldLayout = cardNumberLayout
                    if (fieldLayout != null) {
                        val background = fieldLayout.background
                        if (background != null) {
                            val gradientDrawable = fieldLayout.background as GradientDrawable
                            gradientDrawable.mutate()
                            gradientDrawable.setStroke(
                                3,
                                ContextCompat.getColor(
                                    activityContext,
                                    R.color.payu_color_338f9dbd
                                )
                            )
                        }
                    }

                }
                offerText?.setText(resources.getString(R.string.payu_offer_s))
                offerText?.visibility = View.GONE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.payu_color_36b37e
                    )
                )
            } else {
                // Any non-null message gives a red border and shows the message itself as the
                // card-number message line in red.
                val activityContext = requireContext()
                val fieldLayout = cardNumberLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_de350b
                            )
                        )
                    }
                }

                offerText?.setText(it)
                offerText?.visibility = View.VISIBLE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.payu_color_de350b
                    )
                )
            }
        })

        // A non-empty offer message swaps the card field back to the plain rounded background
        // resource, which drops any stroke set earlier, and shows the message in green. A null or
        // empty message hides the line.
        viewModel?.offerMessage?.observe(viewLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) {
                cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)

                offerText?.setText(it)
                offerText?.visibility = View.VISIBLE
                offerText?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.payu_color_36b37e
                    )
                )
            } else {
                offerText?.visibility = View.GONE
            }
            // Whatever the message, focus returns to the card number while isCardNumberValid is
            // false.
            if (cardNumberInput != null && viewModel?.isCardNumberValid == false) {
                cardNumberInput!!.requestFocus()

            }
        })

        viewModel?.customNote?.observe(viewLifecycleOwner, Observer {
            // A null or empty note leaves the summary title as it was; this observer never hides
            // it.
            if (!it.isNullOrEmpty() && it.isNotEmpty()) {
                summaryTitleLayout?.visibility = View.VISIBLE
                summaryTitleText?.text = it
            }
        })

        //Expiry
        viewModel?.expiryErrorMessage?.observe(viewLifecycleOwner, Observer {
            // Uses the same stroke pattern as the card number but without a focus check. Null
            // restores the neutral border and hides expiryError; any message gives a red border
            // and shows the message.
            if (it == null) {
                val activityContext = requireContext()
                val fieldLayout = expiryLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_338f9dbd
                            )
                        )
                    }
                }
                expiryError?.visibility = View.GONE
            } else {
                val activityContext = requireContext()
                val fieldLayout = expiryLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_de350b
                            )
                        )
                    }
                }
                expiryError?.visibility = View.VISIBLE
                expiryError?.text = it
            }
        })

        //cvv
        viewModel?.cvvErrorMessage?.observe(viewLifecycleOwner, Observer {
            // Mirrors the expiry observer for the CVV border and cvvError.
            if (it == null) {
                val activityContext = requireContext()
                val fieldLayout = cvvLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_338f9dbd
                            )
                        )
                    }
                }
                cvvError?.visibility = View.GONE
            } else {
                val activityContext = requireContext()
                val fieldLayout = cvvLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_de350b
                            )
                        )
                    }
                }

                cvvError?.visibility = View.VISIBLE
                cvvError?.text = it
            }
        })

        // handle state

        viewModel?.bankDown?.observe(viewLifecycleOwner, Observer {
            // Always records the flag on the view model. The red background and bank-down text
            // appear only when checkBankDown is also true, and checkBankDown!! requires that value
            // to be set whenever bankDown posts true. A false value does not change the display
            // here.
            if (it != null) {
                viewModel?.isBankDown = it
                val checkBankDown = viewModel?.checkBankDown
                if (it && checkBankDown!!) {
                    cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_red)
                    offerText?.setText(resources.getString(R.string.payu_bankdown))
                    offerText?.visibility = View.VISIBLE
                    offerText?.setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.payu_color_de350b
                        )
                    )
                }
            }
        })

        // Ignores any current error and only draws the focus or neutral stroke. Whichever of this
        // observer and cardNumberErrorMessage posts last therefore decides the card border.
        viewModel?.cardNumberFocused?.observe(viewLifecycleOwner, Observer {
            if (it) {
                val activityContext = requireContext()
                val fieldLayout = cardNumberLayout
                val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                    HexColorValidator.isValid(primaryColor)) {
                    val gradientDrawable = fieldLayout.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                } else if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.one_payu_colorPrimary
                            )
                        )
                    }

                }
            } else {
                val activityContext = requireContext()
                val fieldLayout = cardNumberLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_338f9dbd
                            )
                        )
                    }
                }
            }
        })

        // Applies the same focus stroke to the name container. The etNameOnCard focus handler
        // posts straight into nameOnCardFocused.
        viewModel?.nameOnCardFocused?.observe(viewLifecycleOwner, Observer {
            if (it) {
                val activityContext = requireContext()
                val fieldLayout = nameOnCardContainer
                val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                    HexColorValidator.isValid(primaryColor)) {
                    val gradientDrawable = fieldLayout.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                } else if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.one_payu_colorPrimary
                            )
                        )
                    }
                }
            } else {
                val activityContext = requireContext()
                val fieldLayout = nameOnCardContainer
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_338f9dbd
                            )
                        )
                    }
                }
            }
        })

        // Focus also hides expiryError. onFocusChange, however, posts true here only when
        // expiryErrorMessage is null, so an error border survives refocusing.
        viewModel?.expiryFocused?.observe(viewLifecycleOwner, Observer {
            if (it) {
                val activityContext = requireContext()
                val fieldLayout = expiryLayout
                val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                    HexColorValidator.isValid(primaryColor)) {
                    val gradientDrawable = fieldLayout.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                } else if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.one_payu_colorPrimary
                            )
                        )
                    }
                }

                expiryError?.visibility = View.GONE
            } else {
                val activityContext = requireContext()
                val fieldLayout = expiryLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_338f9dbd
                            )
                        )
                    }
                }
            }
        })

        // Mirrors the expiry focus observer for the CVV border, hiding cvvError on focus.
        viewModel?.cvvFocused?.observe(viewLifecycleOwner, Observer {
            if (it) {
                val activityContext = requireContext()
                val fieldLayout = cvvLayout
                val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                    HexColorValidator.isValid(primaryColor)) {
                    val gradientDrawable = fieldLayout.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                } else if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.one_payu_colorPrimary
                            )
                        )
                    }

                }
                cvvError?.visibility = View.GONE
            } else {
                val activityContext = requireContext()
                val fieldLayout = cvvLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(
                            3,
                            ContextCompat.getColor(
                                activityContext,
                                R.color.payu_color_338f9dbd
                            )
                        )
                    }
                }

            }
        })

        // A disabled pay button is drawn at half opacity and ignores taps.
        viewModel?.payEnabled?.observe(viewLifecycleOwner, Observer {
            if (it) {
                payButton?.alpha = 1f
                payButton?.isEnabled = true
            } else {
                payButton?.alpha = .5f
                payButton?.isEnabled = false
            }
        })

        // Only true clears the expiry text; posting false does nothing.
        viewModel?.clearExpiry?.observe(viewLifecycleOwner, Observer {
            if (it) {
                expiryInput?.text?.clear()
            }
        })

        // The posted value is a color resource id, resolved through the context before it is
        // applied.
        viewModel?.offerTextColor?.observe(viewLifecycleOwner, Observer {
            offerText?.setTextColor(ContextCompat.getColor(context!!, it))
        })

        // Shows the transparent overlay over the form. Touch listeners go on both scroll views
        // while it is shown and are removed with null afterwards. listenerRef starts empty and is
        // handed to ScrollLayoutListener. layoutListener keeps whatever the ref holds right after
        // registration, so the else branch and onDestroy can unregister it.
        viewModel?.showOverlay?.observe(viewLifecycleOwner, Observer {
            if (it) {
                val group = addCardLayout
                val view = transparentOverlay
                val listenerRef = Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>()
                listenerRef.element = null
                group?.viewTreeObserver?.addOnGlobalLayoutListener(
                    ScrollLayoutListener(
                        listenerRef,
                        group,
                        view
                    )
                )
                layoutListener = listenerRef.element
                transparentOverlay?.visibility = View.VISIBLE
                addCardScrollView?.setOnTouchListener(NestedScrollTouchListener)
                activityScrollView?.setOnTouchListener(ActivityScrollTouchListener)
            } else {
                // Only a non-null stored listener is removed. Each show replaces the field, so
                // only the latest registration is tracked.
                layoutListener?.let { listener ->
                    addCardLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
                }
                transparentOverlay?.visibility = View.GONE
                addCardScrollView?.setOnTouchListener(null)
                activityScrollView?.setOnTouchListener(null)
            }
        })

        // Checks that the activity is neither finishing nor destroyed before showing the tooltip,
        // though activity!! and expiryTooltipIcon!! still require both to exist. The model's title
        // and description are built into a tooltip view, and its third field is not used here.
        viewModel?.expiryToolTip?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val currentActivity = activity!!
                val anchorView = expiryTooltipIcon!!
                if (!currentActivity.isFinishing && !currentActivity.isDestroyed) {
                    UiUtils.showFeedback(
                        currentActivity,
                        anchorView,
                        null,
                        UiUtils.getToolTip(it.title, it.description, currentActivity, false, null)
                    )
                }
            }
        })

        // Here the posted value is passed to showFeedback unchanged, anchored on the CVV icon,
        // with no check on the activity's state.
        viewModel?.cvvToolTip?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                UiUtils.showFeedback(
                    activity!!, cvvTooltipIcon!!,
                    null, it
                )
            }
        })

        // Posting true closes whatever feedback tooltip UiUtils is showing.
        viewModel?.dismissToolTip?.observe(viewLifecycleOwner, Observer {
            if (it) {
                UiUtils.dismissFeedback()
            }
        })

        // Shows or hides the EMI tenure section.
        viewModel?.showEmiTenures?.observe(viewLifecycleOwner, Observer {
            emiTenuresLayout?.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel?.cardNumberLabelText?.observe(viewLifecycleOwner, Observer { labelText ->
            cardNumberLabel?.text = labelText
        })

        //EMI
        (viewModel as? EmiViewModel)?.emiTenureLayoutId?.observe(viewLifecycleOwner, Observer { layoutId ->
            if (activity != null && activity?.isFinishing == false && activity?.isDestroyed() == false) {
                // Creates a new sheet for every posted layout id and passes the id in its
                // arguments under "layoutId". The sheet is shown only while the activity is alive,
                // and this fragment is set as its listener right after show.
                emiTenureSheet = EmiTenureSheet().apply {
                    arguments = Bundle().apply { putInt("layoutId", layoutId) }
                }
                emiTenureSheet?.show(activity!!.supportFragmentManager, emiTenureSheet?.tag)
                emiTenureSheet?.setListener(this)
            }
        })
        (viewModel as? EmiViewModel)?.dismissEmiTenures?.observe(viewLifecycleOwner, Observer {
                // Only true dismisses the most recently created sheet; false is ignored.
                if (it) {
                    emiTenureSheet?.dismiss()
                }
        })

        (viewModel as? EmiViewModel)?.selectedInstallment?.observe(viewLifecycleOwner, Observer { installment ->
            selectInstallmentText?.setText(installment)
        })

        (viewModel as? EmiViewModel)?.emiOfferKey?.observe(viewLifecycleOwner, Observer { key ->
            offerCode = key
        })

        (viewModel as? EmiViewModel)?.showEmiInterest?.observe(viewLifecycleOwner, Observer { show ->
            emiInterestText?.visibility = if (show) View.VISIBLE else View.GONE
        })

        (viewModel as? EmiViewModel)?.emiInterestMessage?.observe(viewLifecycleOwner, Observer { interestMessage ->
            emiInterestText?.text = interestMessage
        })

        (viewModel as? EmiViewModel)?.emiInstallmentFocused?.observe(viewLifecycleOwner, Observer {
            if(it) {
                val activityContext = requireContext()
                val fieldLayout = emiInstallmentLayout
                val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                    HexColorValidator.isValid(primaryColor)) {
                    val gradientDrawable = fieldLayout.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                } else if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(3,
                            ContextCompat.getColor(activityContext, R.color.one_payu_colorPrimary))
                    }
                }
                if (context != null) {
                    selectInstallmentText?.setTextColor(ContextCompat.getColor(context!!, R.color.payu_color_0d1b2e))
                }
            } else {
                val activityContext = requireContext()
                val fieldLayout = emiInstallmentLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(3,
                            ContextCompat.getColor(activityContext, R.color.payu_color_338f9dbd))
                    }
                }
            }
        })

        (viewModel as? EmiViewModel)?.hideKeyboard?.observe(viewLifecycleOwner, Observer {
            if (it) {
                val currentActivity = activity
                if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                    val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((currentActivity.currentFocus ?: View(currentActivity)).windowToken, 0)
                }
            }
        })
        viewModel?.cardCategory?.observe(viewLifecycleOwner, Observer {
            if(it != null) {
                // Creates an empty CardBinInfo on demand, so category and type can be stored even
                // before any scheme arrives. The stored cardType is what submitCard maps to an
                // offer payment type.
                if(viewModel?.cardOption?.cardBinInfo == null) {
                    viewModel?.cardOption?.cardBinInfo = CardBinInfo()
                }
                viewModel?.cardOption?.cardBinInfo?.cardCategory = it
            }
        })
        viewModel?.cardType?.observe(viewLifecycleOwner, Observer {
            if(it != null) {
                if(viewModel?.cardOption?.cardBinInfo == null) {
                    viewModel?.cardOption?.cardBinInfo = CardBinInfo()
                }
                viewModel?.cardOption?.cardBinInfo?.cardType = it
            }
        })
        viewModel?.showConsent?.observe(viewLifecycleOwner, Observer {
            // Cached for the offline check in onFocusChange, besides toggling the consent text.
            consentVisible = it
            consentText?.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel?.showNameOnCard?.observe(viewLifecycleOwner, Observer {
            // Makes the layout visible and fades it in over animationDuration with a decelerating
            // curve.
            if (it) {
                nameOnCardLayout?.visibility = View.VISIBLE
                val animation = AlphaAnimation(0.0f, 1.0f)
                animation.interpolator = DecelerateInterpolator()
                animation.duration = animationDuration
                nameOnCardLayout?.animation = animation
            } else {
                // A fade-out starts only if the layout is visible and no fade-out is running. The
                // animating flag is set before the animation begins, which blocks repeated hide
                // events.
                if (nameOnCardLayout?.visibility == View.VISIBLE && !animating) {
                    animating = true
                    val animation = AlphaAnimation(1.0f, 0.0f)
                    animation.interpolator = AccelerateInterpolator()
                    animation.duration = animationDuration
                    nameOnCardLayout?.animation = animation
                    animation.setAnimationListener(AnimationEndListener(this))
                }
            }
        })

        // The dialog lives in the shared UiUtils.progressDialog, so it is created once and reused
        // on later shows. It cannot be cancelled by the user. Hiding dismisses and clears it only
        // if it is showing, so a created but hidden dialog stays stored for reuse.
        viewModel?.showProgress?.observe(viewLifecycleOwner, Observer {
            if (it) {
                context?.let { context->
                    if (UiUtils.progressDialog == null) {
                        UiUtils.progressDialog = ProgressDialog(context)
                        UiUtils.progressDialog?.setMessage(context.getString(R.string.payu_please_wait))
                        UiUtils.progressDialog?.setCancelable(false)
                        UiUtils.progressDialog?.show()
                    } else {
                        UiUtils.progressDialog?.show()
                    }
                }
            } else {
                if (UiUtils.progressDialog != null && UiUtils.progressDialog?.isShowing!!) {
                    UiUtils.progressDialog?.dismiss()
                    UiUtils.progressDialog = null
                }
            }
        })

        (viewModel as? CardPaymentViewModel)?.showMobileNumber?.observe(viewLifecycleOwner, Observer {
            // Shows or hides the mobile number label and input row together.
            if(it) {
                mobileNumberLabel?.visibility = View.VISIBLE
                mobileNumberLayout?.visibility = View.VISIBLE
            } else {
                mobileNumberLabel?.visibility = View.GONE
                mobileNumberLayout?.visibility = View.GONE
            }
        })

        (viewModel as? CardPaymentViewModel)?.hideCvvExpiry?.observe(viewLifecycleOwner, Observer {
            // Hides the CVV and expiry row when true and shows it otherwise.
            if(it) {
                cvvExpiryLayout?.visibility = View.GONE
            } else {
                cvvExpiryLayout?.visibility = View.VISIBLE
            }
        })
        (viewModel as? CardPaymentViewModel)?.mobileNumberLabelText?.observe(viewLifecycleOwner, Observer {mobileNumLabelText ->
            mobileNumberLabel?.text = mobileNumLabelText
        })
        (viewModel as? CardPaymentViewModel)?.hideSaveCard?.observe(viewLifecycleOwner, Observer {
            // Hides the save-card switch when true and shows it otherwise.
            saveCardSwitch?.visibility = if(it) View.GONE else View.VISIBLE
        })
        (viewModel as? CardPaymentViewModel)?.mobileNumberErrorMessage?.observe(viewLifecycleOwner, Observer {mobErrorMsg ->
            if(mobErrorMsg == null) {
                // A null message hides the mobile error; any other message is shown.
                mobileNumberError?.visibility = View.GONE
            } else {
                mobileNumberError?.visibility = View.VISIBLE
                mobileNumberError?.text = mobErrorMsg
            }
        })
        (viewModel as? CardPaymentViewModel)?.mobileNumberStrokeColor?.observe(viewLifecycleOwner, Observer {layoutColor ->
            if(mobileNumberInput!!.hasFocus()) {
                // The posted color resource is ignored while the mobile input has focus; the
                // focused field always gets the primary color instead.
                val activityContext = requireContext()
                val fieldLayout = mobileNumberLayout
                val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
                if (!primaryColor.isNullOrEmpty() && fieldLayout != null && fieldLayout.background != null &&
                    HexColorValidator.isValid(primaryColor)) {
                    val gradientDrawable = fieldLayout.background as GradientDrawable
                    gradientDrawable.mutate()
                    gradientDrawable.setStroke(3, Color.parseColor(primaryColor))
                } else if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(3,
                            ContextCompat.getColor(activityContext, R.color.one_payu_colorPrimary))
                    }
                }
            } else {
                // Without focus, the posted resource id is used. onFocusChange sets it to neutral
                // for a valid number and to red for an invalid one.
                val activityContext = requireContext()
                val fieldLayout = mobileNumberLayout
                if (fieldLayout != null) {
                    val background = fieldLayout.background
                    if (background != null) {
                        val gradientDrawable = fieldLayout.background as GradientDrawable
                        gradientDrawable.mutate()
                        gradientDrawable.setStroke(3,
                            ContextCompat.getColor(activityContext, layoutColor))
                    }
                }
            }
        })
        (viewModel as? CardPaymentViewModel)?.disableCardNumber?.observe(viewLifecycleOwner, Observer {
            // Disabling also clears the number, resets the background, hides the message line and
            // dims the field, label and issuer image to half opacity. Enabling restores full
            // opacity but not the text.
            cardNumberInput?.isEnabled = !it
            if(it) {
                cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                offerText?.visibility = View.GONE
                cardNumberInput?.alpha = 0.5F
                issuerImage?.alpha = 0.5F
                cardNumberLabel?.alpha = 0.5F
                cardNumberInput?.setText(null)
            } else {
                cardNumberInput?.alpha = 1F
                cardNumberLabel?.alpha = 1F
                issuerImage?.alpha = 1F
            }
        })
        (viewModel as? CardPaymentViewModel)?.disableCvvExpiry?.observe(viewLifecycleOwner, Observer {
            // Enables or disables both fields together. Disabling resets their backgrounds and
            // dims them to half opacity; enabling restores full opacity.
            cvvInput?.isEnabled = !it
            expiryInput?.isEnabled = !it
            if(it) {
                cvvLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                expiryLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                cvvInput?.alpha = 0.5F
                expiryInput?.alpha = 0.5F
            } else {
                cvvInput?.alpha = 1F
                expiryInput?.alpha = 1F
            }
        })
        (viewModel as? CardPaymentViewModel)?.disableEmiInstallment?.observe(viewLifecycleOwner, Observer {
            // Enables or disables the installment picker, then updates its look through
            // updateInstallmentSection.
            selectInstallmentText?.isEnabled = !it
            emiInstallmentLayout?.isEnabled = !it
            updateInstallmentSection(it)
        })
        (viewModel as? CardPaymentViewModel)?.showMobileNumberProgress?.observe(viewLifecycleOwner, Observer {
            mobileNumberProgress?.visibility = if(it) View.VISIBLE else View.GONE
        })
        (viewModel as? EmiViewModel)?.emiTenureList?.observe(viewLifecycleOwner, Observer {
            // Keeps emiList in step with the view model, so the next setupEmiTenures shows the
            // current tenures.
            emiList = it
        })

        (viewModel as? CardPaymentViewModel)?.addCardTitle?.observe(viewLifecycleOwner, Observer {title ->
            if(!title.isNullOrEmpty()) {
                // A null or empty title keeps the existing heading.
                addNewCardTitle?.text = title
            }
        })
        (viewModel as? CardPaymentViewModel)?.resetEmiSelection?.observe(viewLifecycleOwner, Observer {
            // A selectedPosition of -1 marks no tenure as selected.
            if(it) {
                //unselect EMI
                emiTenureAdapter?.selectedPosition = -1
            }
        })
        (viewModel as? CardPaymentViewModel)?.focusBajajCardNumber?.observe(viewLifecycleOwner, Observer {
            if(it) {
                focusViewDelayed(bajajCardNumberInput)
            }
        })
        (viewModel as? CardPaymentViewModel)?.verifyErrorMessage?.observe(viewLifecycleOwner, Observer {errorMessage ->
            if(errorMessage.isNullOrEmpty()) {
                verifyErrorLayout?.visibility = View.GONE
            } else {
                verifyErrorLayout?.visibility = View.VISIBLE
                verifyErrorText?.text = errorMessage
            }
        })
        (viewModel as? CardPaymentViewModel)?.showBajajCardNumber?.observe(viewLifecycleOwner, Observer {
            // The Bajaj input and the normal card input are alternatives. True shows the Bajaj one
            // and hides the card input and issuer image; false swaps the two inputs back.
            if(it) {
                bajajCardNumberInput?.visibility = View.VISIBLE
                cardNumberInput?.visibility = View.GONE
                issuerImage?.visibility = View.GONE
            } else {
                bajajCardNumberInput?.visibility = View.GONE
                cardNumberInput?.visibility = View.VISIBLE
            }
        })
        (viewModel as? CardPaymentViewModel)?.hideCardNumber?.observe(viewLifecycleOwner, Observer {
            // Only true acts, hiding the whole card-number row; false does not bring it back here.
            if(it) {
                bajajCardNumberInput?.visibility = View.GONE
                cardNumberLayout?.visibility = View.GONE
                issuerImage?.visibility = View.GONE
                cardNumberLabel?.visibility = View.GONE
            }
        })

        // image live data
        viewModel?.emiIcon?.observe(viewLifecycleOwner, Observer { iconImg ->
            emiIcon?.setImageBitmap(iconImg)
        })

        // Sets the EMI name shown in the footer.
        viewModel?.footerEmiName?.observe(viewLifecycleOwner, Observer { emiName ->
            footerEmiNameText?.text = emiName
        })

        // Shows or hides the EMI footer.
        viewModel?.showEmiFooter?.observe(viewLifecycleOwner, Observer {
            emiFooterLayout?.visibility = if(it) View.VISIBLE else View.GONE
        })

        // This observer and the expiry and CVV observers below form a chain fed by
        // onMonitoredInput. A valid card number moves focus to expiry, a valid expiry moves it to
        // CVV, and a valid CVV hides the keyboard and clears focus.
        viewModel?.cardNumberCompleted?.observe(viewLifecycleOwner, Observer {
            if(it) {
                cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                expiryInput!!.requestFocus()
            }
        })

        viewModel?.cvvCompleted?.observe(viewLifecycleOwner, Observer {
            if(it) {
                val currentActivity = activity
                if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                    val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((currentActivity.currentFocus ?: View(currentActivity)).windowToken, 0)
                }
                // Clearing focus fires onFocusChange for the CVV input with hasFocus false, which
                // validates it once more and sets or clears its error.
                cvvInput!!.clearFocus()
            }
        })

        viewModel?.expiryCompleted?.observe(viewLifecycleOwner, Observer {
            if(it) {
                cvvInput!!.requestFocus()
            }
        })

        // Title and description come from the static InternalConfig.offerInfo; null values show as
        // empty text.
        offerViewModel?.showChangeOffer?.observe(viewLifecycleOwner, Observer {
            if (it) {
                changeOfferLayout?.visibility = View.VISIBLE
                offerTitleText?.setText(InternalConfig.offerInfo?.title)
                offerDetailsText?.setText(InternalConfig.offerInfo?.description)
            } else {
                changeOfferLayout?.visibility = View.GONE
            }
        })

        // Any posted value, true or false, starts payment.
        offerViewModel?.offerSelected?.observe(viewLifecycleOwner, Observer {
            viewModel?.makePayment()
        })

        // A changed offer re-sends the cached original and current amounts; otherwise the offer
        // state is marked false. Either way the offer is refreshed, but only once bin info exists,
        // for example after the cardCategory or cardType observer created it.
        offerViewModel?.offerChanged?.observe(viewLifecycleOwner, Observer {
            if (it) {
                offerViewModel?.updateAmount(originalAmount, currentAmount)
            } else {
                offerViewModel?.updateOfferState(false)
            }
            if(viewModel?.cardOption?.cardBinInfo != null) {
                viewModel?.refreshOffer()
            }
        })

        // Stored for submitCard, which decides from it whether to validate an offer.
        viewModel?.offerAvailable?.observe(viewLifecycleOwner, Observer {
            offerEnabled = it
        })
    }
    /**
     * Example: turning the switch off shows "will not be saved" and sets saveCardPrompted. Turning
     * it on again then shows "will be saved". Turning it on without an earlier switch-off shows no
     * message. Both the Sodexo and the card option follow the switch either way.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id) {
            R.id.switchSaveCard -> {
                if (!isChecked) {
                    saveCardPrompted = true
                    addNewCardTitle?.setText(resources.getString(R.string.payu_enter_card_details))
                    UiUtils.showQuickFeedbackView(
                        resources.getString(R.string.payu_this_card_will_not_be_saved),
                        R.drawable.payu_cards_placeholder,
                        activity
                    )
                } else if (saveCardPrompted) {
                    addNewCardTitle?.setText(resources.getString(R.string.payu_add_new_card))
                    UiUtils.showQuickFeedbackView(
                        resources.getString(R.string.payu_this_card_will_be_saved),
                        R.drawable.payu_cards_placeholder,
                        activity
                    )

                }
                viewModel?.sodexoCardOption?.shouldSaveCard = isChecked
                viewModel?.cardOption?.shouldSaveCard = isChecked
            }
        }
    }

    /**
     * Routes clicks by view id.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnPay -> {
                val currentActivity = activity!!
                if (!currentActivity.isFinishing && !currentActivity.isDestroyed) {
                    val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow((currentActivity.currentFocus ?: View(currentActivity)).windowToken, 0)
                }
                // Copies the switch state right before submitting. cardOption then matches the
                // visible switch even if onCheckedChanged never fired and the false default from
                // onCreateView still holds.
                viewModel?.cardOption?.shouldSaveCard = saveCardSwitch!!.isChecked
                submitCard()
            }
            // Setting showOverlay and expiryToolTip lets the observers show the overlay and the
            // tooltip. Tapping the overlay later closes both.
            R.id.ivToolTipExpiry -> {
                viewModel?.let {
                    it.showOverlay.value = true
                    it.expiryToolTip.value = ToolTipModel(
                        it.applicationContext.getString(R.string.payu_card_expiry),
                        it.applicationContext.getString(R.string.payu_credit_card_expiry),
                        null
                    )
                }
            }
            // The CVV tooltip is produced by the view model itself and reaches the screen through
            // the cvvToolTip observer.
            R.id.ivToolTipCvv -> { viewModel?.showCvvToolTip() }
            // Tapping the overlay hides it and dismisses any tooltip.
            R.id.transparentView -> {
                viewModel?.let {
                    it.showOverlay.value = false
                    it.dismissToolTip.value = true
                }
            }
            // Making the layout briefly focusable in touch mode lets it take focus from the text
            // fields. Their focus-change handlers then run and validate on blur. Focusability is
            // switched off again so later taps do not grab focus.
            R.id.rlEmiInstallment -> {
                emiInstallmentLayout?.isFocusableInTouchMode = true
                emiInstallmentLayout?.requestFocus()
                emiInstallmentLayout?.isFocusableInTouchMode = false
                (viewModel as? EmiViewModel)?.let {
                    it.hideKeyboard.value = true
                    it.emiTenureLayoutId.value = R.layout.layout_emi_tenure
                }
                (viewModel as? EmiViewModel)?.let {
                    // If Fields are invalid
                    if (!it.isCardNumberValid) it.showCardNumberError()
                    if (!it.isExpiryValid) { it.expiryErrorMessage.value = it.applicationContext.getString(R.string.payu_invalid_expiry)}
                    if (!it.isCvvValid) {it.cvvErrorMessage.value = it.applicationContext.getString(R.string.payu_cvv_error)}
                }
            }
            R.id.changeOfferButton -> offerViewModel?.changeOffer()
        }
    }

    /**
     * Offline, a connectivity receiver is registered on the application context and kept in
     * ConnectivityState, and payment does not start.
     */
    fun submitCard() {
        // Online, the trimmed name is stored first, then one path is chosen. No offer configured:
        // pay at once. Offer present but not available: report it as not validated. EMI selected:
        // validate with offerCode. Otherwise: validate with the card number and mapped type.
        // Validation results return to onValidateOfferResponse.
        if (UiUtils.isNetworkAvailable(context!!)) {
            UiUtils.dismissQuickFeedbackView()
            viewModel?.cardOption?.nameOnCard = nameOnCardInput?.text.toString().trim()
            if (InternalConfig.offerInfo != null) {
                if (!offerEnabled) {
                    offerViewModel?.onOfferValidated(false)
                } else {
                    if (viewModel?.isEmiSelected() == true) {
                        SdkUiInitializer.apiLayer?.validateOfferDetails(PaymentType.EMI.name,null, offerCode, null, this)
                    } else {
                        // Removes the spaces the formatter inserts, so for example "1234 5678" is
                        // sent as "12345678".
                        val cardNo = cardNumberInput?.text.toString().replace(" ","", true)
                        var paymentType = viewModel?.cardOption?.cardBinInfo?.cardType?.name
                        // Maps the bin card type to the offer API's payment type names: CC to
                        // CREDITCARD, DC to DEBITCARD, NB to NETBANKING. UPI, WALLET, EMI and BNPL
                        // pass through unchanged. Any other or missing type becomes null.
                        when (paymentType) {
                            "CC" -> paymentType = "CREDITCARD"
                            "DC" -> paymentType = "DEBITCARD"
                            "NB" -> paymentType = "NETBANKING"
                            "UPI" -> paymentType = "UPI"
                            "Wallet".uppercase(Locale.ROOT),
                            "EMI", "BNPL" -> paymentType = paymentType
                            else -> paymentType = null
                        }
                        // With no mapped type, no validation is requested from this path.
                        if(paymentType != null) {
                            SdkUiInitializer.apiLayer?.validateOfferDetails(paymentType,cardNo, null, null, this)
                        }
                    }
                }
            } else {
                viewModel?.makePayment()
            }
        } else {
            val applicationContext = requireContext().applicationContext
            val connectivityBroadcastReceiver = ConnectivityState.ConnectivityReceiver()
            // Unregisters any receiver stored earlier before storing the new one, so at most one
            // registration is tracked in ConnectivityState.
            ConnectivityState.receiver?.let { applicationContext.unregisterReceiver(it) }
            ConnectivityState.receiver = connectivityBroadcastReceiver
            applicationContext?.registerReceiver(connectivityBroadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            UiUtils.showQuickFeedbackView(
                resources.getString(R.string.payu_no_internet_connection),
                R.drawable.payu_no_internet, activity
            )
        }
    }

    /**
     * Removes the overlay's global layout listener when the fragment itself is destroyed, covering
     * the case where the overlay was still open.
     */
    override fun onDestroy() {
        super.onDestroy()
        layoutListener?.let {
            addCardLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
    }

    /**
     * Every focus change in a listened field first clears the EMI installment highlight; the when
     * then routes by view id.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        (viewModel as? EmiViewModel)?.emiInstallmentFocused?.value = false
        when(v?.id) {
            R.id.et_add_card -> {
                // CHECK INTERNET FOR CARD NUMBER
                if (hasFocus) {
                    // The offline check runs only when the card number gains focus while the
                    // consent text is visible. It re-registers the connectivity receiver the same
                    // way submitCard does. The view model hears about the focus change either way.
                    if (!UiUtils.isNetworkAvailable(context!!) && consentVisible) {
                        val applicationContext = context!!.applicationContext
                        val connectivityBroadcastReceiver = ConnectivityState.ConnectivityReceiver()
                        ConnectivityState.receiver?.let { applicationContext.unregisterReceiver(it) }
                        ConnectivityState.receiver = connectivityBroadcastReceiver
                        applicationContext?.registerReceiver(connectivityBroadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
                        UiUtils.showQuickFeedbackView(
                            resources.getString(R.string.payu_no_internet_connection),
                            R.drawable.payu_no_internet, activity)
                    }
                }
                viewModel?.onCardNumberFocusChanged(hasFocus)
            }
            R.id.etExpiry -> {
                viewModel?.let {
                    // Validate Expiry
                    if (hasFocus) {
                        it.validateExpiry()
                        it.isExpiryFocused = true
                        // If Fields are invalid
                        if (it.expiryErrorMessage.value == null) {
                            it.expiryFocused.value = true
                        }
                    } else {
                        it.isExpiryFocused = false
                        it.validateExpiry()
                        if (it.isExpiryValid) { it.expiryErrorMessage.value = null }
                        else {it.expiryErrorMessage.value = it.applicationContext.getString(R.string.payu_invalid_expiry)}
                    }
                }
            }
            // Mirrors the expiry handling with validateCvv, isCvvValid and the CVV error string.
            R.id.etCvv -> {
                viewModel?.let {
                    // Validate CVV
                    if (hasFocus) {
                        it.validateCvv()
                        it.isCvvFocused = true
                        // If Fields are invalid
                        if (it.cvvErrorMessage.value == null) {
                            it.cvvFocused.value = true
                        }
                    } else {
                        it.isCvvFocused = false
                        it.validateCvv()
                        if (it.isCvvValid) { it.cvvErrorMessage.value = null }
                        else {it.cvvErrorMessage.value = it.applicationContext.getString(R.string.payu_cvv_error)}
                    }
                }
            }
            R.id.etMobileNumber -> {
                (viewModel as? CardPaymentViewModel)?.let {
                    val mobText = mobileNumberInput?.text?.toString() ?: "null"
                    // A valid number is exactly ten digits starting with 6, 7, 8 or 9, since
                    // matches() must cover the whole text. For example, "9876543210" passes, while
                    // "5876543210" and any eleven-digit text fail.
                    it.isMobileNumberValid = mobText.isNotEmpty() && Pattern.compile("[6789][0-9]{9}?").matcher(mobText).matches()
                    // Focusing clears the error and posts the primary color. Blurring posts
                    // neutral for a valid number, or red plus the error text for an invalid one.
                    if(hasFocus) {
                        it.mobileNumberErrorMessage.value = null
                        it.mobileNumberStrokeColor.value = R.color.one_payu_colorPrimary
                    } else {
                        if (it.isMobileNumberValid) {
                            it.mobileNumberStrokeColor.value = R.color.payu_color_338f9dbd
                        } else {
                            it.mobileNumberErrorMessage.value = it.applicationContext.getString(R.string.payu_invalid_mobile_number)
                            it.mobileNumberStrokeColor.value = R.color.payu_color_de350b
                        }
                    }
                }
            }
            R.id.et_bajaj_card_no -> {
                (viewModel as? CardPaymentViewModel)?.let {
                    // The Bajaj input reuses the card-number error and focus LiveData. Blurring
                    // with an invalid number shows the card-number error instead of the neutral
                    // state.
                    if(hasFocus) {
                        it.cardNumberErrorMessage.value = null
                        it.cardNumberFocused.value = true
                    } else {
                        if(it.isCardNumberValid) {
                            //No error
                            it.cardNumberErrorMessage.value = null
                            it.cardNumberFocused.value = false
                        } else {
                            it.showCardNumberError()
                        }
                    }
                }
            }
            // Posts the name field's focus directly; the nameOnCardFocused observer draws the
            // border.
            R.id.etNameOnCard -> viewModel?.nameOnCardFocused?.value = hasFocus
        }
    }

    /**
     * Receives monitored text by view id. For card, expiry and CVV it stores the text, dismisses
     * any tooltip, validates, and posts the validity as the field's completed flag. That flag
     * drives the focus chain in observeViewModel.
     */
    override fun onMonitoredInput(s: String, id: Int) {
        when(id) {
            R.id.et_add_card -> {
                // With ONLY_MOBILE_NUMBER, card-number text is not passed to the view model at
                // all.
                if (paymentState != PaymentState.ONLY_MOBILE_NUMBER) {
                    viewModel?.let {
                        it.cardNumber = s
                        it.dismissToolTip.value = true
                        it.validateCardNumber()
                        it.cardNumberCompleted.value = it.isCardNumberValid
                    }
                }
            }
            R.id.etExpiry -> {
                viewModel?.let {
                    it.expiryDate = s
                    it.dismissToolTip.value = true
                    it.validateExpiry()
                    it.expiryCompleted.value = it.isExpiryValid
                }
            }
            R.id.etCvv -> {
                viewModel?.let {
                    it.cvv = s
                    it.dismissToolTip.value = true
                    it.validateCvv()
                    it.cvvCompleted.value = it.isCvvValid
                }
            }
            R.id.etNameOnCard -> {
                viewModel?.let {
                    // Accepts only letters, digits, dots and spaces, and an empty name is invalid.
                    // For example, "A. B" is valid, while "A-B" is invalid because of the hyphen.
                    // The pay button state is then recomputed.
                    it.isNameOnCardValid = if (s.isEmpty()) false else """^[a-zA-Z0-9. ]+$""".toRegex().matches(s)
                    it.updatePayButton()
                }
            }
            R.id.etMobileNumber -> {
                (viewModel as? CardPaymentViewModel)?.let {
                    // Stores the number and lets the view model react to the change.
                    it.mobileNumber = s
                    it.onMobileNumberChanged(s)
                }
            }
            R.id.et_bajaj_card_no -> {
                (viewModel as? CardPaymentViewModel)?.let {
                    it.bajajCardNumber = s
                    // Typing in the Bajaj field clears any shown card-number error before the view
                    // model reacts to the new text.
                    it.cardNumberErrorMessage.value = null
                    it.onBajajCardNumberChanged(s)
                }
            }
        }
    }

    /**
     * Fills the tenure sheet's content view: the close icon posts dismissEmiTenures and the
     * installment field is marked focused. The list is attached only if emiList is non-empty. The
     * adapter is created once; on later openings it is given the current list and fully refreshed.
     */
    override fun setupEmiTenures(
        sheetDialog: View,
        roundedCornerBottomSheet: EmiTenureSheet
    ) {
        sheetDialog.findViewById<ImageView>(R.id.ivCloseIcon)?.setOnClickListener( object: View.OnClickListener {
            override fun onClick(v: View?) {
                (viewModel as? EmiViewModel) ?.dismissEmiTenures?.value = true
            }
        })
        (viewModel as? EmiViewModel)?.emiInstallmentFocused?.value = true
        if(!emiList.isNullOrEmpty()) {
            val rvEmiTenures = sheetDialog.findViewById<RecyclerView>(R.id.rvEmiTenures)
            rvEmiTenures?.layoutManager = LinearLayoutManager(context)
            if(emiTenureAdapter == null) {
                emiTenureAdapter = EmiTenureAdapter(context, emiList!!, (viewModel as? EmiViewModel))
            } else {
                emiTenureAdapter?.emiTenureList = emiList!!
                emiTenureAdapter?.notifyDataSetChanged()
            }
            rvEmiTenures?.adapter = emiTenureAdapter
        }
    }
    /**
     * Hides the keyboard whenever the fragment pauses, falling back to a new View's token when
     * nothing has focus.
     */
    override fun onPause() {
        super.onPause()
        // hiding keyboard
        val currentActivity = activity
        if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
            val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((currentActivity.currentFocus ?: View(currentActivity)).windowToken, 0)
        }
    }

    /**
     * A null response or isValid true starts payment. isValid false reports the failed validation
     * to offerViewModel, and a null isValid does nothing.
     */
    override fun onValidateOfferResponse(offerInfo: ValidateOfferInfo?) {
        if(offerInfo != null) {
            if (offerInfo.isValid == true) { viewModel?.makePayment() }
            else {
                offerInfo.isValid?.let { offerViewModel?.onOfferValidated(it) }
            }
        } else {viewModel?.makePayment()}
    }

    override fun onSheetDismissed() {}

    /**
     * Disabled: dims the section to half opacity, resets the text to the "select installment"
     * prompt, restores the plain background and hides the interest text. Enabled: restores full
     * opacity and greys the text only while it still contains that prompt, so a chosen installment
     * keeps its color.
     */
    fun updateInstallmentSection(it: Boolean) {
        if(it) {
            selectEmiInstallmentText?.alpha = 0.5F
            emiInstallmentLayout?.alpha = 0.5F
            selectInstallmentText?.alpha = 0.5F
            selectInstallmentText?.text = context?.getString(R.string.payu_select_installment)
            emiInstallmentLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            emiInterestText?.visibility = View.GONE
        } else {
            selectEmiInstallmentText?.alpha = 1F
            emiInstallmentLayout?.alpha = 1F
            selectInstallmentText?.alpha = 1F
            if (context != null && selectInstallmentText?.text?.contains(context?.getString(R.string.payu_select_installment).toString()) == true) {
                selectInstallmentText?.setTextColor(ContextCompat.getColor(context!!, R.color.color_8f9dbd))
            }
        }
    }
}

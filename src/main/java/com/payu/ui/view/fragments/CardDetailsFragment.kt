/*
 * Shows a phone-number wallet payment screen for the PaymentModel passed in the arguments, and
 * drives it from two view models: an activity-scoped CheckoutViewModel for offers and charges, and
 * a fragment-scoped WalletViewModel for the phone field, verification and payment. onCreateView
 * binds the views, creates both models and subscribes observer objects to their LiveData, so most
 * screen changes arrive as model state rather than as direct view calls. User input flows back to
 * WalletViewModel through onClick, onFocusChange and a text watcher. Paying can first run an offer
 * check on the API layer, which calls back into onValidateOfferResponse before the phone is
 * submitted. A phone hint picker returns through onActivityResult.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PaymentModel
import com.payu.base.models.ValidateOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.ConnectivityState
import com.payu.ui.model.utils.EventLogger
import com.payu.ui.model.utils.PaymentUtils
import com.payu.ui.model.utils.UiUtils
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import com.payu.ui.viewmodel.WalletViewModel

/**
 * The fragment is itself the click listener, the focus listener for the phone field and the
 * callback for offer validation, so all three input paths meet in this class.
 */
class CardDetailsFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener,
    OnValidateOfferListener {
    /**
     * View references stay null until onCreateView binds them from the inflated layout; the
     * observers are built with this fragment after binding.
     */
    var walletName: TextView? = null
    var phoneNumberLabel: TextView? = null
    var verifyNumberText: TextView? = null
    var verifiedText: TextView? = null
    var offerAppliedView: TextView? = null
    var gpayMessageLayout: RelativeLayout? = null
    var footerWalletName: TextView? = null
    var payButton: Button? = null
    var walletFooter: LinearLayout? = null
    var walletIcon: ImageView? = null
    var verifyProgress: ProgressBar? = null
    var verifiedIcon: ImageView? = null
    var phoneEditText: EditText? = null
    var phoneNumberLayout: RelativeLayout? = null
    var verifyNumberLayout: RelativeLayout? = null
    var summaryTitleLayout: RelativeLayout? = null
    var summaryTitle: TextView? = null
    var consentText: TextView? = null
    var offerTitle: TextView? = null
    var offerDetails: TextView? = null
    var changeOfferButton: TextView? = null
    var changeOfferLayout: RelativeLayout? = null
    var infoLayout: LinearLayout? = null
    var infoText: TextView? = null
    var messageText: TextView? = null
    /**
     * Read from the "paymentModel" argument in onCreate; onCreateView dereferences it with !!, so
     * the fragment cannot build its view without that argument.
     */
    var paymentModel: PaymentModel? = null
    /**
     * Only read in the pay path; while it is null the VPA check yields null and the offer is
     * reported as not validated.
     */
    var vpa: String? = null
    /**
     * elapsedRealtime of the last accepted pay tap, used for the one-second debounce in onClick.
     */
    var lastClickTime: Long = 0
    /**
     * Request code given to startIntentSenderForResult and matched in onActivityResult to
     * recognise the hint picker's result.
     */
    val HINT_REQUEST = 1000

    /**
     * Created in onCreateView only while the activity is live; if it stays null, every ?. call on
     * it does nothing.
     */
    var phoneViewModel: WalletViewModel? = null
    /**
     * Scoped to the activity, so it is the same instance that any other caller using that
     * activity's ViewModelProvider receives.
     */
    var offerViewModel: CheckoutViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Done in onCreate so paymentModel is already set when onCreateView reads it.
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)

        walletName = view.findViewById(R.id.tvWalletName)
        phoneNumberLabel = view.findViewById(R.id.tvPhoneNumberLabel)
        verifyNumberText = view.findViewById(R.id.tvVerifyNumber)
        verifiedText = view.findViewById(R.id.tvVerifiedText)
        offerAppliedView = view.findViewById(R.id.tvOfferAppliedView)
        footerWalletName = view.findViewById(R.id.tvFooterWalletName)
        payButton = view.findViewById(R.id.btnPay)
        walletFooter = view.findViewById(R.id.llWalletFooter)
        walletIcon = view.findViewById(R.id.ivWallet)
        val switchSaveWallet = view.findViewById(R.id.switchSaveWallet) as SwitchCompat
        verifyProgress = view.findViewById(R.id.pbVerify)
        verifiedIcon = view.findViewById(R.id.ivVerified)
        phoneNumberLayout = view.findViewById(R.id.rlPhoneNumber)
        phoneEditText = view.findViewById(R.id.etPhone)
        summaryTitle = view.findViewById(R.id.tv_si_summary_title)
        verifyNumberLayout = view.findViewById(R.id.rlVerifyNumber)
        summaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        changeOfferButton = view.findViewById(R.id.changeOfferButton)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        infoLayout = view.findViewById(R.id.llInfo)
        infoText = view.findViewById(R.id.tvInfoText)
        messageText = view.findViewById(R.id.tvMessage)

        changeOfferButton?.setOnClickListener(this)

        phoneEditText?.onFocusChangeListener = this

        verifyNumberText?.setOnClickListener(this)

        payButton?.setOnClickListener(this)

        gpayMessageLayout = view.findViewById(R.id.rlGpayMessage)

        UiUtils.applyPrimaryColor(
            requireContext(),
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        UiUtils.setBaseTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)

        phoneEditText?.addTextChangedListener(PhoneTextWatcher(this))

        consentText = view.findViewById(R.id.tv_consent_text)

        activity?.let {
            offerViewModel = ViewModelProvider(it).get(CheckoutViewModel::class.java)
            // Charges come from the payment option; null values are passed through unchanged.
            offerViewModel?.updateCharges(
                paymentModel?.paymentOption?.additionalCharge,
                paymentModel?.paymentOption?.gst
            )

            val map = HashMap<String, Any>()
            // The map is handed to ViewModelFactory; !! throws if no payment model was supplied.
            map["paymentModel"] = paymentModel!!
            // On a finishing or destroyed activity the wallet model is not created, and none of
            // the wallet observers below get registered.
            if (!it.isFinishing && !it.isDestroyed) {
                phoneViewModel = ViewModelProvider(
                    this, ViewModelFactory(it.application, map)
                ).get(WalletViewModel::class.java)
            }
            // The label is "L3 " plus the payment type, the same form that EventLogger receives on
            // pay.
            offerViewModel?.setPaymentInfo("L3 " + paymentModel?.paymentOption?.paymentType)

            phoneEditText?.requestFocus()
            // The model is told the field has focus directly rather than waiting for
            // onFocusChange.
            phoneViewModel?.onPhoneFocusChanged(true)

            val otherParams = paymentModel?.paymentOption?.otherParams as HashMap<String, String>
            // For bank code "TWID" the verify row is hidden, so the verify action cannot be
            // tapped.
            if (otherParams["bankCode"] == "TWID") {
                verifyNumberLayout?.visibility = View.GONE
            }

            // These observers, like the offer observers below, are bound to viewLifecycleOwner and
            // stop when the view is destroyed.
            phoneViewModel?.hintState?.observe(viewLifecycleOwner, HintStateObserver(this))
            phoneViewModel?.verifyState?.observe(viewLifecycleOwner, VerifyStateObserver(this))
            phoneViewModel?.verifiedState?.observe(viewLifecycleOwner, VerifiedStateObserver(this))
            phoneViewModel?.offerState?.observe(viewLifecycleOwner, OfferStateObserver(this))
            phoneViewModel?.footerState?.observe(viewLifecycleOwner, FooterStateObserver(this))
            phoneViewModel?.consentState?.observe(viewLifecycleOwner, ConsentStateObserver(this))
            phoneViewModel?.payState?.observe(viewLifecycleOwner, PayStateObserver(this))
            phoneViewModel?.phoneErrorState?.observe(viewLifecycleOwner, TextColorObserver3(this))
            phoneViewModel?.gpayState?.observe(viewLifecycleOwner, ProgressBarTintObserver(this))
            phoneViewModel?.phoneWarningState?.observe(viewLifecycleOwner, ImageVisibilityObserver2(this))
            phoneViewModel?.submitState?.observe(viewLifecycleOwner, LabelVisibilityObserver(this))
            phoneViewModel?.summaryState?.observe(viewLifecycleOwner, SecondaryBorderObserver(this))
            phoneViewModel?.reloadState?.observe(viewLifecycleOwner, ReloadTriggerObserver(this))
            phoneViewModel?.offerTitleState?.observe(viewLifecycleOwner, OfferTitleObserver(this))
            phoneViewModel?.offerDetailsState?.observe(viewLifecycleOwner, TextColorResObserver(this))
            phoneViewModel?.keyboardVisible?.observe(viewLifecycleOwner, KeyboardObserver(this))
            phoneViewModel?.changeOfferState?.observe(viewLifecycleOwner, TextVisibilityObserver(this))
            phoneViewModel?.popupState?.observe(viewLifecycleOwner, InfoLayoutVisibilityObserver(this))
            phoneViewModel?.walletFooterState?.observe(viewLifecycleOwner, WalletFooterObserver(this))
            phoneViewModel?.maxLengthState?.observe(viewLifecycleOwner, MaxLengthObserver(this))
            phoneViewModel?.verifyLayoutState?.observe(viewLifecycleOwner, TextVisibilityObserver2(this))
            phoneViewModel?.toastState?.observe(viewLifecycleOwner, ToastObserver(this))
            phoneViewModel?.colorState?.observe(viewLifecycleOwner, TextColorObserver2(this))
            phoneViewModel?.changeOfferLayoutState?.observe(viewLifecycleOwner, ChangeOfferLayoutObserver(this))
            phoneViewModel?.shakeState?.observe(viewLifecycleOwner, ShakeAnimationObserver(this))

            // Because CheckoutViewModel is activity-scoped, offer state posted to it from
            // elsewhere in the activity also reaches these observers.
            offerViewModel?.offerInfoState?.observe(
                viewLifecycleOwner,
                OfferInfoVisibilityObserver(this)
            )
            offerViewModel?.offerImageState?.observe(viewLifecycleOwner, OfferImageObserver(this))
            offerViewModel?.bankCodeState?.observe(
                viewLifecycleOwner,
                BankCodeVisibilityObserver(this)
            )
            return view
        }

        // Reached only when the fragment has no activity, since both view models and every
        // observer depend on it.
        throw Exception("Invalid Activity")
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only the phone field forwards focus changes to the model; other views reaching this
        // listener are ignored.
        if (v?.id == R.id.etPhone) {
            phoneViewModel?.onPhoneFocusChanged(hasFocus)
        }
    }

    /**
     * Needs the fragment to be attached: context!! and activity!! throw otherwise.
     */
    fun showNoInternet() {
        val applicationContext = context!!.applicationContext
        // Each call unregisters the stored receiver, then registers a new one on the application
        // context.
        ConnectivityState.receiver?.let { applicationContext.unregisterReceiver(it) }
        ConnectivityState.receiver = ConnectivityState.ConnectivityReceiver()
        applicationContext?.registerReceiver(ConnectivityState.receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The message and no-internet icon are shown over the host activity.
        UiUtils.showQuickFeedbackView(
            context!!.resources.getString(R.string.payu_no_internet_connection),
            R.drawable.payu_no_internet,
            activity!!
        )
    }

    /**
     * Opens the Google credentials phone-number hint picker, at most one at a time: hintRequested
     * is set only after launch and is cleared in onActivityResult, so a second call while the
     * picker is open does nothing. With phoneViewModel null, the comparison null == false is false
     * and no picker opens.
     */
    fun requestPhoneHint() {
        if (phoneViewModel?.hintRequested == false) {
            context?.let {
                val hintRequest = HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build()
                val credentialsClient: CredentialsClient =
                    Credentials.getClient(
                        it,
                        CredentialsOptions.Builder()
                            .forceEnableSaveDialog()
                            .build()
                    )

                val intent = credentialsClient.getHintPickerIntent(hintRequest)
                try {
                    startIntentSenderForResult(
                        intent.intentSender, HINT_REQUEST, null, 0, 0, 0, null
                    )
                    // Set only after a successful launch, so a failed send leaves the flag false
                    // and a later call can retry.
                    phoneViewModel?.hintRequested = true
                } catch (e: IntentSender.SendIntentException) {
                    // On failure the error is only printed and no hint flow starts.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvVerifyNumber -> {
                phoneNumberLayout?.requestFocus()
                // Verification needs a network; without one the no-internet view is shown and the
                // model is not called.
                if (UiUtils.isNetworkAvailable(context!!)) {
                    UiUtils.resetConnectivityState()
                    phoneViewModel?.verifyNumber(phoneEditText?.text.toString())
                } else {
                    showNoInternet()
                }
            }

            R.id.changeOfferButton -> {
                offerViewModel?.changeOffer()
            }
            R.id.btnPay -> {
                // Example: a tap accepted at 5000 ms sets lastClickTime to 5000; a tap at 5700
                // (700 ms later) returns early without updating it, and a tap at 6000 (1000 ms
                // later) is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()

                when {
                    UiUtils.isNetworkAvailable(context!!) -> {
                        UiUtils.resetConnectivityState()
                        phoneViewModel?.paymentOption?.let {
                            // The event is logged only while the activity exists and is not
                            // finishing.
                            if (activity != null && !activity!!.isFinishing) {
                                EventLogger.logEvent(
                                    activity!!.applicationContext,
                                    it,
                                    "L3 " + it.paymentType,
                                    "New VPA"
                                )
                            }
                        }
                        // With VPA validation on, the VPA must pass validateVpa and the offer
                        // check before the phone is submitted; otherwise the phone is submitted
                        // straight away.
                        if (PaymentUtils.isVpaValidationEnabled()) {
                            val isValid = vpa?.let { vpa ->
                                paymentModel?.paymentOption?.paymentType?.let { type ->
                                    PaymentUtils.validateVpa(
                                        vpa,
                                        type
                                    )
                                }
                            }
                            // isValid is null when vpa or the payment type is null, and null takes
                            // the not-validated branch like false.
                            if (isValid == true){
                                val key=PaymentUtils.getOfferKey(paymentModel?.paymentOption?.paymentType?.name)
                                // With no offer key for the payment type, this tap neither
                                // validates nor submits.
                                key?.let {
                                    // Passing this as the listener makes onValidateOfferResponse
                                    // receive the outcome.
                                    SdkUiInitializer.apiLayer?.validateOfferDetails(
                                        it,
                                        null,
                                        vpa,
                                        null,
                                        this
                                    )
                                }
                            } else
                                offerViewModel?.onOfferValidated(false)
                        } else {
                            phoneViewModel?.submitPhone(phoneEditText?.text.toString())
                        }
                    }
                    else -> {
                        showNoInternet()
                    }
                }
            }
        }
    }

    /**
     * Trace of the cases: isValid false calls onOfferValidated(false); isValid null on a non-null
     * info matches the first branch, but the let skips it, so nothing happens; a null info or
     * isValid true submits the phone text.
     */
    override fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?) {
        if (validateOfferInfo != null && validateOfferInfo.isValid != true) {
            validateOfferInfo.isValid?.let { offerViewModel?.onOfferValidated(it) }
        } else {
            phoneViewModel?.submitPhone(phoneEditText?.text.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HINT_REQUEST) {
            // Cleared for every result with this code, including cancels, so the picker can be
            // requested again.
            phoneViewModel?.hintRequested = false
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
                // A RESULT_OK with an empty credential id matches neither branch and leaves the
                // model unchanged.
                if (credential != null && credential.id.isNotEmpty()) {
                    phoneViewModel?.onHintSelected(credential.id)
                }
            } else {
                // On cancel or missing data, the model is told verification has stopped and the
                // keyboard should be hidden.
                phoneViewModel?.phoneVerifying = false
                phoneViewModel?.keyboardVisible?.value = false
            }
        }
    }
}

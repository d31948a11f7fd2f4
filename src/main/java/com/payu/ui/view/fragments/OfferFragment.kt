/*
 * The form's five fields are numbered 0 to 4 by their order in fields(): three text inputs, then
 * the account-type and verification-mode pickers. Each field reports focus, typing or a tap to
 * SIViewModel under its number. The model answers through LiveData that the observer classes turn
 * into borders, sheets, banner, progress, error text, title and the Submit state. A picker opens a
 * Sheet, whose row taps come back through onSheetPick and whose dismissal calls onSheetClosed.
 */
package com.payu.ui.view.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.UiUtils
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.SIViewModel

/**
 * The bank-account form of net banking with standing instructions: the account holder's name,
 * account number and IFSC code are typed, the account type and verification mode are picked in
 * bottom sheets, and Submit sends the payment with these details.
 */
class OfferFragment : Fragment(), View.OnClickListener {
    /**
     * Field 0, the account holder's name input.
     */
    var borderedView: View? = null
    /**
     * Field 1, the account number input.
     */
    var strokeView: View? = null
    /**
     * Field 2, the IFSC code input.
     */
    var secondaryStrokeView: View? = null
    /**
     * Field 3, the account type picker.
     */
    var primaryBorderView: View? = null
    /**
     * Field 4, the verification mode picker.
     */
    var tertiaryBorderView: View? = null
    var bottomSheet: DialogFragment? = null
    var bannerContainer: View? = null
    var offerLayout: View? = null
    var offerTitle: TextView? = null
    var offerDescription: TextView? = null
    var progressBar: ProgressBar? = null
    var statusText: TextView? = null
    var submitButton: View? = null
    var paymentOption: PaymentOption? = null
    var viewModel: SIViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this argument the option stays null and Submit does nothing.
        paymentOption = arguments?.getParcelable("paymentOption")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_offer, container, false)
        borderedView = view.findViewById(R.id.etAccountHolderName)
        strokeView = view.findViewById(R.id.etAccountNumber)
        secondaryStrokeView = view.findViewById(R.id.etIfscCode)
        primaryBorderView = view.findViewById(R.id.tvAccountType)
        tertiaryBorderView = view.findViewById(R.id.tvVerificationMode)
        bannerContainer = view.findViewById(R.id.bannerContainer)
        offerLayout = view.findViewById(R.id.offerLayout)
        offerTitle = view.findViewById(R.id.offerTitle)
        offerDescription = view.findViewById(R.id.offerDescription)
        progressBar = view.findViewById(R.id.progressBar)
        statusText = view.findViewById(R.id.statusText)
        submitButton = view.findViewById(R.id.submitButton)
        submitButton?.setOnClickListener(this)
        // The merchant's colours apply only when they are valid hex strings; otherwise the tint
        // falls back to the default colour resource and the text colour is left as it is.
        UiUtils.applyPrimaryColor(
            requireContext(),
            submitButton as Button?,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        UiUtils.setBaseTextColor(submitButton as Button?, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, unlike the CheckoutViewModel taken from the activity below,
        // which holds the checkout-wide offer validity.
        val model = ViewModelProvider(this)[SIViewModel::class.java]
        viewModel = model
        // The index i is the field number the model works with: text fields report focus and every
        // change, and pickers open their sheet.
        fields().forEachIndexed { i, field ->
            if (field is EditText) {
                field.setOnFocusChangeListener { _, hasFocus -> model.onFocus(i, hasFocus) }
                field.addTextChangedListener(FieldWatcher(model, i))
            } else {
                field?.setOnClickListener { model.openSheet(i) }
            }
        }
        val owner = viewLifecycleOwner
        // borders[i] styles field i, so the list needs at least five entries in the same order as
        // fields().
        model.borders[0].observe(owner, PrimaryColorObserver(this))
        model.borders[1].observe(owner, BackgroundStrokeObserver(this))
        model.borders[2].observe(owner, ViewBackgroundStrokeObserver(this))
        model.borders[3].observe(owner, PrimaryBorderObserver(this))
        model.borders[4].observe(owner, TertiaryBorderObserver(this))
        model.accountTypeSheet.observe(owner, AccountTypeSheetObserver(this))
        model.verificationSheet.observe(owner, VerificationSheetObserver(this))
        model.dismissSheet.observe(owner, BottomSheetDismissObserver(this))
        model.keyboard.observe(owner, KeyboardToggleObserver(this))
        model.bannerVisible.observe(owner, LayoutVisibilityObserver<Boolean>(this))
        model.offerVisible.observe(owner, OfferFragmentBannerObserver<Boolean>(this))
        model.progress.observe(owner, ProgressTintObserver(this))
        model.error.observe(owner, StatusTextObserver(this))
        model.title.observe(owner, TitleTextColorObserver(this))
        model.submitEnabled.observe(owner, ViewEnabledObserver(this))
        val checkout = ViewModelProvider(requireActivity())[CheckoutViewModel::class.java]
        // The title includes the bank's name; the other two values tell whether an offer is set
        // and whether the checkout's offer is valid.
        model.start(
            getString(R.string.offerform_bank, paymentOption?.bankName),
            InternalConfig.offerInfo != null,
            checkout.offerValid
        )
    }

    /**
     * This order fixes every field number: the borders, the focus and text callbacks, and the
     * sheets' fields 3 and 4 all rely on it.
     */
    fun fields() = listOf(borderedView, strokeView, secondaryStrokeView, primaryBorderView, tertiaryBorderView)

    /** A row picked in a sheet fills its field. */
    fun onSheetPick(field: Int, text: String) {
        (fields()[field] as TextView?)?.text = text
        viewModel?.onPick(field, text)
    }

    override fun onClick(v: View?) {
        paymentOption?.let { viewModel?.submit(it) }
    }

    private class FieldWatcher(val model: SIViewModel, val field: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = model.onText(field, s.toString())
    }

    /** A sheet of rows at the bottom of the screen: tapping a row picks it. */
    class Sheet : DialogFragment() {
        /**
         * A sheet shown with ACCOUNT_TYPE_TAG fills field 3, and any other tag fills field 4.
         */
        private val field get() = if (tag == ACCOUNT_TYPE_TAG) 3 else 4

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            // Every child of the layout's root is taken as a row and must be a TextView, or the
            // cast throws.
            val view = inflater.inflate(requireArguments().getInt("layoutId"), container, false) as ViewGroup
            for (i in 0 until view.childCount) {
                val row = view.getChildAt(i) as TextView
                // The cast holds because showBottomSheet shows the sheet through the
                // OfferFragment's child fragment manager.
                row.setOnClickListener { (parentFragment as OfferFragment).onSheetPick(field, row.text.toString()) }
            }
            return view
        }

        override fun onStart() {
            super.onStart()
            // The dialog's window exists by onStart, so this is where the sheet is pinned
            // full-width to the bottom.
            dialog?.window?.setGravity(Gravity.BOTTOM)
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /**
         * Any dismissal, with or without a pick, tells the model which field's sheet closed.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            (parentFragment as? OfferFragment)?.viewModel?.onSheetClosed(field)
        }
    }

    companion object {
        const val ACCOUNT_TYPE_TAG = "AccountType_Bottom_Sheet_Tag"

        /**
         * The tag decides which field the sheet fills, and the owner's bottomSheet is set to the
         * sheet before it shows.
         */
        fun showBottomSheet(owner: OfferFragment, resourceId: Int, tag: String) {
            val sheet = Sheet()
            sheet.arguments = Bundle().apply { putInt("layoutId", resourceId) }
            owner.bottomSheet = sheet
            sheet.show(owner.childFragmentManager, tag)
        }
    }
}

/*
 * Shows a searchable list of bank payment options for one payment type, with offer, charge and
 * search views around it. onCreate reads the inputs from the fragment arguments. onCreateView
 * passes them through ViewModelFactory to a fragment-scoped UpiViewModel and shares the
 * activity-scoped CheckoutViewModel, which holds the page name, charges, offer state and
 * navigation. onCreateView then binds the views, sets listeners and registers one observer object
 * per LiveData; each observer gets the fragment itself so it can update the bound fields. Clicks
 * coming back from the adapters either start a payment through SdkUiInitializer.apiLayer or open
 * another screen through the activity view model.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OptionsAdapter
import com.payu.ui.model.adapters.ProductAdapter
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.EventLogger
import com.payu.ui.model.utils.PaymentUtils
import com.payu.ui.model.utils.UiUtils
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.UpiViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.concurrent.TimeUnit

/**
 * Acts as the click listener for both adapters and for its own views, so callbacks from the list
 * rows and from the layout all arrive at this one instance.
 */
class PaymentFragment :
    Fragment(),
    OptionsAdapter.OptionClickListener,
    ProductAdapter.ProductClickListener,
    View.OnClickListener {
    /**
     * Set from the arguments in onCreate; Bundle.getDouble gives 0.0 when the key is absent.
     */
    var additionalCharge: Double = 0.0

    /**
     * Must be non-null when offersList is null or empty, because onCreateView force-unwraps it in
     * that case; the add-new header click also force-unwraps it.
     */
    var allBanksList: ArrayList<PaymentOption?>? = null
    var offersList: ArrayList<OfferInfo?>? = null
    /**
     * Force-unwrapped in onCreateView whenever no offers were passed; it also makes up the page
     * name, e.g. NB gives "L2 NB" or "L3 NB".
     */
    var paymentType: PaymentType? = null
    var paymentState: PaymentState? = null

    var banksRecyclerView: RecyclerView? = null
    var banksAdapter: OptionsAdapter? = null
    var quickOptionsAdapter: ProductAdapter? = null

    var allBanksTitle: TextView? = null
    var searchErrorLayout: LinearLayout? = null
    var searchErrorText: TextView? = null
    var addNewCardHeader: RelativeLayout? = null

    var accessSavedOptionText: TextView? = null
    var offerText: TextView? = null
    var addIcon: ImageView? = null
    var rightArrow: ImageView? = null
    var accessSavedOptionDetails: TextView? = null

    var siSummaryTitle: TextView? = null
    var siSummaryTitleLayout: RelativeLayout? = null
    /**
     * Scoped to this fragment, so a new fragment gets a new instance while a recreated view of the
     * same fragment reuses the existing one.
     */
    var netBankingViewModel: UpiViewModel? = null
    /**
     * Scoped to the hosting activity, so state written here, such as pageName or offerValid, is
     * visible to other fragments of that activity.
     */
    var activityViewModel: CheckoutViewModel? = null

    var searchView: SearchView? = null
    var searchEditText: EditText? = null
    var searchButton: ImageView? = null
    var searchCloseButton: ImageView? = null
    var searchViewLayout: RelativeLayout? = null

    var otherOptionsLayout: LinearLayout? = null

    var offerTitleView: TextView? = null
    var offerDetailsView: TextView? = null
    var changeOfferView: TextView? = null
    var changeOfferLayout: RelativeLayout? = null

    var recyclerView: RecyclerView? = null
    var loadingLayout: View? = null
    var offerGroup: View? = null
    var contentLayout: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getParcelableArrayList<PaymentOption>("savedBanksList")
            allBanksList = it.getParcelableArrayList("allBanksList")
            offersList = it.getParcelableArrayList("offersList")
            // The safe cast leaves the field null when the key is missing or holds another type.
            paymentType = it.get("paymentType") as? PaymentType
            paymentState = it.get("paymentState") as? PaymentState
            additionalCharge = it.getDouble("additionalCharge")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_net_banking, container, false)
        // All setup runs inside this block, and a fragment with no attached activity gets an
        // exception instead of a view.
        return activity?.let {
            activityViewModel = ViewModelProvider(it)[CheckoutViewModel::class.java]
            checkNotNull(activityViewModel)
            val parameters: HashMap<String?, Any?> = HashMap<String?, Any?>()

            // Two exclusive inputs: a non-empty offer list is passed alone, and otherwise the
            // banks list and payment type are passed, so a null paymentType or allBanksList throws
            // here; paymentState is added only when it is non-null.
            if (offersList != null && offersList!!.isNotEmpty()) {
                parameters["offersList"] = offersList!!
            } else {
                paymentState?.let { parameters["paymentState"] = it }
                parameters["paymentType"] = paymentType!!
                parameters["allBanksList"] = allBanksList!!
            }
            val factory = ViewModelFactory(activity!!.application, parameters)
            // ViewModelProvider returns an existing view model when this fragment already has one,
            // so the factory and its parameters only apply to the first creation.
            netBankingViewModel = ViewModelProvider(this, factory)[UpiViewModel::class.java]
            // Page name is reported as L3 or L2 depending on the view model state
            if (netBankingViewModel?.isL3 == true) {
                activityViewModel?.pageName = "L3 ${paymentType?.name}"
            } else {
                activityViewModel?.pageName = "L2 ${paymentType?.name}"
            }

            banksRecyclerView = view.findViewById(R.id.rvAllBanks)
            addNewCardHeader = view.findViewById(R.id.rlHeaderAddNewCard)
            searchViewLayout = view.findViewById(R.id.rlSearchView)

            val quickOptionsRv = view.findViewById<RecyclerView>(R.id.rv_quick_options)
            val quickOptionsLayout = view.findViewById<LinearLayout>(R.id.ll_quick_options)
            recyclerView = quickOptionsRv
            loadingLayout = view.findViewById(R.id.loadingLayout)
            offerGroup = view.findViewById(R.id.offerGroup)
            contentLayout = view.findViewById(R.id.contentLayout)
            otherOptionsLayout = view.findViewById(R.id.llOtherOptions)
            val quickOptionsTitle = view.findViewById<TextView>(R.id.tvQuickOptions)
            allBanksTitle = view.findViewById(R.id.tvAllBanks)

            searchErrorLayout = view.findViewById(R.id.llSearchError)
            searchErrorText = view.findViewById(R.id.tvSearchErrorText)

            accessSavedOptionText = view.findViewById(R.id.tvAccessSavedOption)
            addIcon = view.findViewById(R.id.ivAddIcon)
            rightArrow = view.findViewById(R.id.ivRightArrow)
            val useOfferButton = view.findViewById<Button>(R.id.useOfferButton)
            accessSavedOptionDetails = view.findViewById(R.id.tvAccessSavedOptionDetails)
            siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
            siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)

            offerTitleView = view.findViewById(R.id.tvOfferTitle)
            offerDetailsView = view.findViewById(R.id.tvOfferDetails)
            changeOfferView = view.findViewById(R.id.changeOfferButton)
            changeOfferLayout = view.findViewById(R.id.changeOfferOption)

            offerText = view.findViewById(R.id.tvOfferText)

            changeOfferView?.setOnClickListener(this)
            // The banks list gets a vertical layout manager here; its adapter is set later through
            // the view model's adapter LiveData.
            banksRecyclerView?.layoutManager = LinearLayoutManager(context)

            searchView = view.findViewById(R.id.searchView)
            // These are child views inside the AppCompat SearchView, looked up by their ids so the
            // fragment can style them and listen to them directly.
            searchEditText = searchView?.findViewById(R.id.search_src_text)
            searchButton = searchView?.findViewById(R.id.search_button)
            // Must run after searchButton is assigned just above; with a null button it does
            // nothing.
            setSearchIconMargin()
            searchCloseButton = searchView?.findViewById(R.id.search_close_btn)

            searchCloseButton?.setOnClickListener(SearchCloseClickListener(this))

            changeOfferView?.setOnClickListener(ChangeOfferClickListener(this))

            searchEditText?.onFocusChangeListener = SearchFocusListener(this)

            searchView?.setOnSearchClickListener(SearchOpenListener(this))

            searchView?.setOnQueryTextListener(SearchQueryListener(this))
            // Clears any query text without submitting it, so the query listener is not asked to
            // search.
            searchView?.setQuery("", false)

            // Called before the observers below are registered; LiveData still hands the latest
            // value to each observer once it becomes active, though earlier values in between are
            // not replayed.
            netBankingViewModel?.loadBanks()

            // Moves focus from the search text field to its layout if the field already holds
            // focus.
            focusSearchLayout()

            otherOptionsLayout?.setOnClickListener(this)
            searchErrorLayout?.setOnClickListener(this)

            addNewCardHeader?.setOnClickListener(this)

            // Registered only after every view field has been assigned, since the observers write
            // into those fields as soon as they receive a value.
            netBankingViewModel?.viewStateLiveData?.observe(viewLifecycleOwner, ViewStateObserver(this))
            netBankingViewModel?.searchIconifyLiveData?.observe(viewLifecycleOwner, SearchIconifyObserver(this))
            netBankingViewModel?.keyboardHideLiveData?.observe(viewLifecycleOwner, KeyboardHideObserver(this))
            netBankingViewModel?.searchHintLiveData?.observe(viewLifecycleOwner, SearchHintObserver(this))
            netBankingViewModel?.searchWidthLiveData?.observe(
                viewLifecycleOwner,
                SearchViewWidthObserver(this)
            )
            netBankingViewModel?.adapterRefreshLiveData?.observe(
                viewLifecycleOwner,
                AdapterRefreshObserver(this)
            )
            netBankingViewModel?.imageVisibilityLiveData?.observe(
                viewLifecycleOwner,
                ImageVisibilityObserver(this)
            )
            netBankingViewModel?.textVisibilityLiveData?.observe(
                viewLifecycleOwner,
                TitleVisibilityObserver(this)
            )
            netBankingViewModel?.errorVisibilityLiveData?.observe(
                viewLifecycleOwner,
                ErrorVisibilityObserver(this)
            )
            netBankingViewModel?.offerTitleLiveData?.observe(viewLifecycleOwner, OfferTitleObserver(this))
            netBankingViewModel?.offerDetailsLiveData?.observe(viewLifecycleOwner, OfferDetailsObserver(this))
            netBankingViewModel?.progressLiveData?.observe(viewLifecycleOwner, ProgressObserver(this))

            netBankingViewModel?.changeOfferLiveData?.observe(viewLifecycleOwner, ChangeOfferObserver(this))

            // These observers use viewLifecycleOwner and stop when the view is destroyed.
            netBankingViewModel?.equivalentAmountLiveData?.observe(
                viewLifecycleOwner,
                EquivalentAmountVisibilityObserver(
                    this
                )
            )
            netBankingViewModel?.subtitleLiveData?.observe(
                viewLifecycleOwner,
                SubtitleVisibilityObserver(
                    this
                )
            )
            netBankingViewModel?.currencyInfoLiveData?.observe(viewLifecycleOwner, CurrencyInfoObserver(this))

            netBankingViewModel?.adapterSetupLiveData?.observe(viewLifecycleOwner, AdapterSetupObserver(this))
            netBankingViewModel?.adapterSetLiveData?.observe(viewLifecycleOwner, AdapterSetObserver(this))

            netBankingViewModel?.searchVisibilityLiveData?.observe(
                viewLifecycleOwner,
                SearchVisibilityObserver(
                    this
                )
            )
            netBankingViewModel?.relativeLayoutLiveData?.observe(
                viewLifecycleOwner,
                RelativeLayoutVisibilityObserver(this)
            )
            netBankingViewModel?.offerStatusLiveData?.observe(viewLifecycleOwner, OfferStatusObserver(this))

            // Activity-level LiveData is observed with the fragment's view lifecycle, so these
            // updates also stop when this view is destroyed even though the view model outlives
            // it.
            activityViewModel?.offerBannerLiveData?.observe(
                viewLifecycleOwner,
                OfferBannerObserver(this)
            )
            activityViewModel?.paymentTypeLiveData?.observe(
                viewLifecycleOwner,
                PaymentTypeObserver(this)
            )
            activityViewModel?.offerAppliedLiveData?.observe(
                viewLifecycleOwner,
                OfferAppliedObserver(this)
            )
            // The inflated view is the result of the let block and so becomes the return value of
            // onCreateView.
            view
        } ?: throw Exception("Invalid Activity")
    }

    /**
     * Assumes the search icon's parent is a LinearLayout; other layout params would make the cast
     * throw. getDimension returns pixels for the current density as a float, and toInt drops the
     * fraction.
     */
    fun setSearchIconMargin() {
        searchButton?.run {
            val searchIconParams: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
            searchIconParams.marginEnd = resources.getDimension(R.dimen.payu_dimen_minus_12dp).toInt()
            layoutParams = searchIconParams
        }
    }

    /**
     * Focus is taken from the text field only when the surrounding layout can accept it; otherwise
     * the field keeps focus.
     */
    fun focusSearchLayout() {
        if (searchEditText?.hasFocus() == true && searchViewLayout?.isFocusable == true) {
            searchViewLayout?.requestFocus()
        }
    }

    /**
     * Swaps the banks list and the error layout; the message is formatted with the searched text,
     * and on hiding the old message stays in place but is not shown.
     */
    override fun showSearchError(shouldShowErrorView: Boolean, searchText: String?) {
        if (shouldShowErrorView) {
            banksRecyclerView?.visibility = View.GONE
            searchErrorLayout?.visibility = View.VISIBLE
            searchErrorText?.text = resources.getString(R.string.payu_no_results_found_related_to, searchText)
        } else {
            banksRecyclerView?.visibility = View.VISIBLE
            searchErrorLayout?.visibility = View.GONE
        }
    }

    /**
     * Handles a click on an EMI option: a bank option is paid directly,
     * any other option opens its list of sub-options.
     */
    override fun onPaymentOptionClick(paymentOption: PaymentOption) {
        // Options with a null optionList, and options that are not EMIOption, are ignored.
        if (paymentOption.optionList != null) {
            if (paymentOption is EMIOption) {
                if (paymentOption.isBankOption) {
                    // If the activity or the api layer is null, the click does nothing and no
                    // error is reported.
                    activity?.let { activity ->
                        SdkUiInitializer.apiLayer?.let { apiLayer ->
                            val paymentFlowState: PaymentFlowState = PaymentFlowState()
                            // Uses the state from the fragment arguments, which may be null.
                            paymentFlowState.paymentState = paymentState

                            val paymentModel = PaymentModel()
                            paymentModel.paymentOption = paymentOption
                            paymentModel.paymentFlowState = paymentFlowState

                            // The amount includes this option's additional charge; the result is
                            // passed to makePayment together with the model.
                            val amount = UiUtils.calculateAmount(
                                activity.applicationContext,
                                paymentOption.additionalCharge,
                                null
                            )
                            apiLayer.makePayment(paymentModel, amount)
                        }
                    }
                } else {
                    // Non-bank EMI options open a further list of their sub-options as EMI instead
                    // of paying.
                    activityViewModel?.showOptions(
                        paymentOption.optionList!!,
                        PaymentType.EMI
                    )
                }
            }
        }
    }

    /**
     * Updates the additional charge and GST for the selected payment option.
     */
    override fun onOfferPaymentOptionSelected(paymentOption: PaymentOption, isOfferValid: Boolean) {
        // The flag is true only for a net banking option when SI params are set, e.g. an NB option
        // with payUSIParams present gives true, and a UPI option gives false.
        activityViewModel?.updateCharges(
            paymentOption.additionalCharge,
            paymentOption.gst,
            paymentOption.paymentType == PaymentType.NB &&
                SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams != null
        )

        // The safe cast passes null when otherParams is not a HashMap, and the result is turned
        // into text before it is compared.
        val bankCode = PaymentUtils.getParamValue(
            "bankCode",
            paymentOption.otherParams as? HashMap<String, Any?>
        ).toString()

        // Offer validity is stored only for these two bank codes; any other code leaves offerValid
        // unchanged.
        if (bankCode == "TWID" || bankCode == "OLAM") {
            activityViewModel?.offerValid = isOfferValid
        }
    }

    override fun onSavedOptionsClicked() {
        // Same condition as in onOfferPaymentOptionSelected, but tested against the fragment's own
        // paymentType rather than a selected option.
        activityViewModel?.updateNetBankingFlag(paymentType == PaymentType.NB &&
            SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams != null
        )
    }

    override fun onOfferValidityChanged(isOfferValid: Boolean) {
        activityViewModel?.offerValid = isOfferValid
    }

    /**
     * A null view or an id not listed below falls through without any action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llSearchError, R.id.llOtherOptions -> focusSearchLayout()

            R.id.rlHeaderAddNewCard -> {
                // Throws if allBanksList is null; if there is no first option, the click does
                // nothing.
                val paymentOption = PaymentUtils.firstOption(allBanksList!!)
                if (paymentOption != null) {
                    val paymentFlowState = PaymentFlowState()
                    // State choice, for example: a list with both UPI and TEZOMNI gives VPA_PHONE
                    // and shows the details text, UPI alone gives VPA, and a list without UPI
                    // gives PHONE even when TEZOMNI is present.
                    if (PaymentUtils.hasOptionCode(allBanksList!!, "UPI") &&
                        PaymentUtils.hasOptionCode(allBanksList!!, "TEZOMNI")
                    ){
                        paymentFlowState.paymentState = PaymentState.VPA_PHONE
                        accessSavedOptionDetails?.visibility = View.VISIBLE
                    }
                    else{
                        if (PaymentUtils.hasOptionCode(allBanksList!!, "UPI")){
                            paymentFlowState.paymentState = PaymentState.VPA
                        }
                        else{
                            paymentFlowState.paymentState = PaymentState.PHONE
                        }
                    }
                    val paymentModel = PaymentUtils.createPaymentModel(paymentOption, paymentFlowState)
                    val details = CardDetailsFragment()
                    val args = Bundle().apply { putParcelable("paymentModel", paymentModel) }
                    details.arguments = args
                    // The details fragment is opened under the tag "WalletFragment" and gets the
                    // model through its arguments.
                    activityViewModel?.navigateTo(details, "WalletFragment")

                    // Analytics event for the "Other" option
                    val context = requireContext()
                    val eventData = HashMap<String, Any>()
                    // Elapsed time is cut to whole seconds, and the millisecond field is derived
                    // from that, e.g. 2750 ms elapsed gives "2" and 2000.
                    val timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(
                        System.currentTimeMillis() - AnalyticsUtils.lastEventTime
                    ).toString()
                    eventData["Time"] = timeInSeconds
                    eventData["Time milliseconds"] = timeInSeconds.toInt() * 1000
                    eventData["CTA name"] = "Other"
                    // The page label always uses UPI's name, whatever paymentType this fragment
                    // was given.
                    eventData["CTA page"] = "L2 ${PaymentType.UPI}"
                    eventData["CTA type"] = "Action"
                    eventData["Offer applied"] = false
                    EventLogger.track(context, "L2 Proceed clicked", eventData)
                    // Reset after tracking, so the next event measures its time from this click.
                    AnalyticsUtils.lastEventTime = System.currentTimeMillis()
                }
            }

            // Reached only if this fragment is the button's click listener at the moment of the
            // click.
            R.id.changeOfferButton -> activityViewModel?.changeOffer()
        }
    }
}

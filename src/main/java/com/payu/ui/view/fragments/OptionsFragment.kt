/*
 * Lists the payment modes and reacts when one is picked, working with two view models scoped to
 * this fragment and a CheckoutViewModel shared by the activity. onCreateView finds the views, sets
 * up the list and its click handlers, and onViewCreated then creates the view models and ties
 * their LiveData to observer classes that take this fragment, so the view fields must be set
 * before those observers run. A click on a mode goes to onModeClicked, which opens the saved
 * section, shows a notice or hands the options to CheckoutViewModel for navigation. The public
 * fields and getters are what the observer classes are given to work with.
 */
package com.payu.ui.view.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.PaymentModeAdapter
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.OptionsViewModel
import com.payu.ui.viewmodel.PaymentModeViewModel

/**
 * The first screen: the payment modes that the API layer offers. Net banking, UPI, wallets and
 * EMI open their options; Cards and Sodexo show their saved cards with "add new card".
 */
class OptionsFragment : Fragment() {
    /**
     * The view models stay null until onViewCreated, so every use goes through a safe call and
     * does nothing before then.
     */
    var viewModel: OptionsViewModel? = null
    var paymentViewModel: PaymentModeViewModel? = null
    /**
     * Scoped to the activity, so this is the same instance the other screens use for navigation
     * and the loader.
     */
    var checkoutViewModel: CheckoutViewModel? = null
    var paymentModeAdapter: PaymentModeAdapter? = null
    /**
     * The last notice sheet shown by onModeClicked.
     */
    var bottomSheet: DialogFragment? = null

    /**
     * View references found in onCreateView. footerLayout is the toggle button and bottomLayout
     * the add-new-card button, going by their ids.
     */
    var sectionLayout: View? = null
    var footerLayout: View? = null
    var layoutContainer: View? = null
    var savedCardsLayout: RadioGroup? = null
    var infoText: TextView? = null
    var bottomLayout: View? = null
    private var savedCardsTitle: TextView? = null

    var selectedPosition: Int? = null
    var measuredHeight: Int = 0
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /** When set, "add new card" only shows the checkout's loader, which the caller's widget hears. */
    var shouldAutoProceed: Boolean = false

    /**
     * Both are read from OptionsViewModel, so they stay null until a view model exists and an
     * option is picked.
     */
    val selectedIndex: Int? get() = viewModel?.selectedIndex
    val selectedOptionName: String? get() = viewModel?.selected?.name
    /**
     * CARD gives "Cards" and SODEXO gives "Sodexo". Any other type gives its enum name, and no
     * selection gives null.
     */
    val selectedMode: String?
        get() = when (val type = viewModel?.selected?.type) {
            PaymentType.CARD -> "Cards"
            PaymentType.SODEXO -> "Sodexo"
            else -> type?.name
        }
    /**
     * This is the same string as selectedMode, passed to selectSavedItem when a saved card is
     * tapped.
     */
    val initiatedFrom: String? get() = selectedMode
    val showSavedCards: Boolean get() = viewModel?.selected?.type == PaymentType.CARD
    val showSavedOptions: Boolean get() = viewModel?.selected?.type == PaymentType.SODEXO
    val isSessionActive: Boolean get() = SdkUiInitializer.apiLayer != null
    /**
     * Needs list items and a visible section together, so five items under a GONE section still
     * count as not loaded.
     */
    val isDataLoaded: Boolean
        get() = (paymentModeAdapter?.itemCount ?: 0) > 0 && sectionLayout?.visibility == View.VISIBLE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_options, container, false)
        sectionLayout = view.findViewById(R.id.sectionLayout)
        footerLayout = view.findViewById(R.id.toggleButton)
        layoutContainer = view.findViewById(R.id.savedSection)
        savedCardsLayout = view.findViewById(R.id.savedCardsLayout)
        savedCardsTitle = view.findViewById(R.id.savedCardsTitle)
        infoText = view.findViewById(R.id.infoText)
        bottomLayout = view.findViewById(R.id.addNewCardButton)
        // The method reference sends each row click, with its index and mode, to onModeClicked.
        paymentModeAdapter = PaymentModeAdapter(::onModeClicked)
        view.findViewById<RecyclerView>(R.id.paymentModesList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = paymentModeAdapter
        }
        // Once toggled, the label follows the adapter's expanded flag: expanded reads "show
        // fewer", collapsed reads "show all". The layout's toggleButton must be a Button for this
        // cast.
        footerLayout?.setOnClickListener {
            paymentViewModel?.toggle()
            (footerLayout as Button).setText(
                if (paymentModeAdapter?.expanded == true) R.string.options_show_fewer else R.string.options_show_all
            )
        }
        // Setting addNewCard makes the FragmentReplaceObserver registered in onViewCreated run.
        bottomLayout?.setOnClickListener { viewModel?.addNewCard?.value = true }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Options and modes live as long as this fragment, while checkout lives as long as the
        // activity.
        val model = ViewModelProvider(this)[OptionsViewModel::class.java]
        val modes = ViewModelProvider(this)[PaymentModeViewModel::class.java]
        val checkout = ViewModelProvider(requireActivity())[CheckoutViewModel::class.java]
        viewModel = model
        paymentViewModel = modes
        checkoutViewModel = checkout
        // Observers are bound to the view's lifecycle, so they stop when the view is destroyed and
        // are added again with a new view.
        val owner = viewLifecycleOwner
        modes.loading.observe(owner, ConditionalLayoutVisibilityObserver(this))
        modes.optionList.observe(owner, OptionListObserver(this))
        modes.expanded.observe(owner, ToggleListObserver(this))
        modes.showToggle.observe(owner, FooterLayoutVisibilityObserver(this))
        model.showSaved.observe(owner, LayoutVisibilityObserver2(this))
        model.savedCards.observe(owner, AdapterUpdateObserver(this))
        // Clearing first keeps repeated emissions from stacking buttons. Card "4111111111111111"
        // shows with "1111", and each button passes its list index i.
        model.savedCards.observe(owner) { cards ->
            savedCardsLayout?.removeAllViews()
            cards.forEachIndexed { i, card ->
                savedCardsLayout?.addView(RadioButton(requireContext()).apply {
                    text = getString(R.string.options_masked_card, card.cardNumber.takeLast(4))
                    setOnClickListener { viewModel?.selectSavedItem(i, initiatedFrom) }
                })
            }
        }
        // Checking one RadioButton in the RadioGroup unchecks the rest. An index with no
        // RadioButton child does nothing.
        model.selectedSaved.observe(owner) { (savedCardsLayout?.getChildAt(it) as? RadioButton)?.isChecked = true }
        model.title.observe(owner) { savedCardsTitle?.text = it }
        model.customNote.observe(owner) { infoText?.text = it }
        model.showNote.observe(owner, TextColorObserver(this))
        model.noSelection.observe(owner, InvalidStateObserver(this))
        model.addNewCard.observe(owner, FragmentReplaceObserver(this))
        checkout.showLoader.observe(owner, ProgressDialogObserver(this))
        checkout.showLoader.observe(owner, BottomLayoutVisibilityObserver(this))
        checkout.showLoader.observe(owner, BottomSheetDismissObserver2(this))
        // A view model that already holds its list, as when the view is recreated, is not loaded
        // again.
        if (modes.expandedList == null) modes.loadModes()
    }

    private fun onModeClicked(index: Int, mode: PaymentMode) {
        // Selecting first lets showSavedCards and showSavedOptions read the new mode.
        viewModel?.selectOption(index, mode.name)
        if (showSavedCards || showSavedOptions) {
            // Once laid out, the saved cards get their title and note, and one is selected.
            savedCardsLayout?.viewTreeObserver?.addOnGlobalLayoutListener(LayoutMeasureListener(this))
        } else if (mode.optionDetail.isEmpty()) {
            val message = getString(R.string.options_none, mode.name)
            // NoticeSheet reads "message" through requireArguments, so it must be set before the
            // sheet is shown.
            bottomSheet = NoticeSheet().apply { arguments = Bundle().apply { putString("message", message) } }
            bottomSheet?.show(childFragmentManager, "Options_Bottom_Sheet_Tag")
        } else {
            // CheckoutViewModel picks the next screen from these options and their type.
            checkoutViewModel?.showOptions(mode.optionDetail, mode.type)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next screen has taken over, so the loader of this screen's request goes.
        ProgressDialogObserver(this).onChanged(false)
    }

    /** A notice at the bottom of the screen. */
    class NoticeSheet : DialogFragment() {
        /**
         * The message comes from the arguments. The OK button has no listener and only closes the
         * dialog.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.options_ok, null)
                .create()

        /**
         * The window exists by onStart, so it can be moved to the bottom edge there.
         */
        override fun onStart() {
            super.onStart()
            dialog?.window?.setGravity(Gravity.BOTTOM)
        }
    }
}

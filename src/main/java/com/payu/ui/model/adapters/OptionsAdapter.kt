package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils
import com.payu.ui.model.utils.UiUtils
import com.payu.ui.viewmodel.CheckoutViewModel

/**
 * The list of all options of one payment type, narrowed by the search.
 */
class OptionsAdapter(
    private val activity: FragmentActivity,
    private val listener: OptionClickListener,
    paymentType: PaymentType,
    options: ArrayList<Any?>,
    private val paymentState: PaymentState?
) : RecyclerView.Adapter<OptionsAdapter.Holder>() {
    /**
     * Nulls and any items that are not PaymentOption are dropped here and never listed.
     */
    private val all = options.filterIsInstance<PaymentOption>()
    private var shown = all

    interface OptionClickListener : ProductAdapter.ProductClickListener {
        fun showSearchError(shouldShowErrorView: Boolean, searchText: String?)
        fun onPaymentOptionClick(paymentOption: PaymentOption)
        fun onSavedOptionsClicked()
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** Keeps the options whose name holds [query]; a miss shows the search error. */
    fun filter(query: String): Boolean {
        /**
         * The query is trimmed, and the match ignores case. An empty or blank query matches every
         * option.
         */
        shown = all.filter { it.bankName.contains(query.trim(), ignoreCase = true) }
        notifyDataSetChanged()
        /**
         * The error view is told about every query, including one that matches, so it can hide
         * again.
         */
        listener.showSearchError(shown.isEmpty(), query)
        return shown.isNotEmpty()
    }

    /** Lists all options again. */
    fun refresh() {
        shown = all
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = optionHolder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = shown[position]
        holder.text.text = option.bankName
        holder.text.setOnClickListener {
            // The view model is scoped to the activity, so it holds the same offer state that the
            // other screens see.
            val checkoutViewModel = ViewModelProvider(activity)[CheckoutViewModel::class.java]
            selectOption(activity, listener, checkoutViewModel, option, paymentState)
        }
    }
}

/**
 * Both adapters share this row layout, whose root must be a TextView or the cast throws.
 */
internal fun optionHolder(parent: ViewGroup) = OptionsAdapter.Holder(
    LayoutInflater.from(parent.context).inflate(R.layout.payu_option_row, parent, false) as TextView
)

/**
 * A tap on an option in either list: the charges first, which also tell whether it is net
 * banking with standing instructions; then an EMI option goes to the fragment, such net banking
 * to the bank-account form, and any other option is paid at once.
 */
internal fun selectOption(
    activity: FragmentActivity,
    listener: ProductAdapter.ProductClickListener,
    checkoutViewModel: CheckoutViewModel,
    option: PaymentOption,
    state: PaymentState?
) {
    // The offer is told about the tap first, for every kind of option, before the payment is
    // routed.
    listener.onOfferPaymentOptionSelected(option, checkoutViewModel.offerValid)
    val apiLayer = SdkUiInitializer.apiLayer
    when {
        // When the listener is only a ProductClickListener, an EMI tap goes no further than the
        // offer call above.
        option is EMIOption -> (listener as? OptionsAdapter.OptionClickListener)?.onPaymentOptionClick(option)
        // This branch is checked before the direct payment, so a net banking option with standing
        // instructions opens the form instead of paying.
        checkoutViewModel.isSINetBanking -> checkoutViewModel.showSIForm(option)
        else -> apiLayer?.makePayment(
            PaymentUtils.createPaymentModel(option, PaymentFlowState().apply { paymentState = state }),
            UiUtils.calculateAmount(activity, option.additionalCharge, option.gst)
        )
    }
}

/*
 * Rows use the same single-text layout as OptionsAdapter: a payment option shows its bank name and
 * an offer shows its title. Only payment option rows react to a tap, which goes through
 * selectOption with the same listener and checkout view model.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.ui.viewmodel.CheckoutViewModel

/**
 * The quick options above the full list (or the offers); a tap on an option acts as in the
 * full list.
 */
class ProductAdapter(
    private val activity: FragmentActivity,
    private val listener: ProductClickListener,
    private val list: ArrayList<Any?>,
    private val checkoutViewModel: CheckoutViewModel
) : RecyclerView.Adapter<OptionsAdapter.Holder>() {

    interface ProductClickListener {
        fun onOfferPaymentOptionSelected(paymentOption: PaymentOption, isOfferValid: Boolean)
        fun onOfferValidityChanged(isOfferValid: Boolean)
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsAdapter.Holder = optionHolder(parent)

    override fun onBindViewHolder(holder: OptionsAdapter.Holder, position: Int) {
        val item = list[position]
        // Any other entry, or null, leaves the row blank.
        holder.text.text = (item as? PaymentOption)?.bankName ?: (item as? OfferInfo)?.title
        holder.text.setOnClickListener {
            if (item is PaymentOption) {
                // No payment state is passed, so the flow state of a direct payment carries none.
                selectOption(activity, listener, checkoutViewModel, item, null)
            }
        }
    }
}

/*
 * Rows are drawn from emiTenureList, and selectedPosition marks the one row whose radio is
 * checked. A tap stores the tapped row's position, redraws every row so only that row stays
 * checked, then passes its tenure to the view model. The view model also supplies each row's
 * labels when it is set.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.viewmodel.EmiViewModel

/**
 * The tenures of an EMI plan, one row each with its monthly amount and interest; the chosen row
 * is checked, and a tap chooses that tenure in the view model.
 */
class EmiTenureAdapter(
    private val context: Context?,
    var emiTenureList: ArrayList<PaymentOption>,
    private val viewModel: EmiViewModel?
) : RecyclerView.Adapter<EmiTenureAdapter.TenureHolder>() {
    /**
     * -1 matches no position, so no row starts checked.
     */
    var selectedPosition = -1

    class TenureHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes creating a holder throw if the row layout lacks one of these ids.
         */
        val radio: RadioButton = view.findViewById(R.id.rbEmiTenure)!!
        val installment: TextView = view.findViewById(R.id.tvEmiInstallment)!!
        val interest: TextView = view.findViewById(R.id.tvEmiTenureInterest)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TenureHolder(
        LayoutInflater.from(context ?: parent.context).inflate(R.layout.layout_emi_tenure_item, parent, false)
    )

    override fun getItemCount() = emiTenureList.size

    override fun onBindViewHolder(holder: TenureHolder, position: Int) {
        // The cast throws unless every entry of the list is an EMIOption.
        val tenure = emiTenureList[position] as EMIOption
        holder.radio.isChecked = position == selectedPosition
        // Without a view model the row shows only the month count, for example "12", and no
        // interest text.
        holder.installment.text = viewModel?.installmentText(tenure) ?: tenure.months.toString()
        holder.interest.text = viewModel?.interestText(tenure)
        holder.itemView.setOnClickListener {
            selectedPosition = holder.bindingAdapterPosition
            notifyDataSetChanged()
            viewModel?.selectTenure(emiTenureList[selectedPosition])
        }
    }
}

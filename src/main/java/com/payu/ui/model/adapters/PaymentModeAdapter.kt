package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.R

/**
 * The rows of the payment modes; a tap hands the row's position and mode to the listener. The
 * Sodexo row also lists its saved cards once they are handed in.
 */
class PaymentModeAdapter(private val listener: (Int, PaymentMode) -> Unit) :
    RecyclerView.Adapter<PaymentModeAdapter.ModeViewHolder>() {
    /**
     * Both lists are replaced whole, never merged.
     */
    private var items: List<PaymentMode> = ArrayList()
    private var savedCards: List<CardOption> = ArrayList()

    /** Whether the rows are all the modes (true) or the condensed part. */
    var expanded = false

    /**
     * This does not notify the adapter; the caller must do that to redraw.
     */
    fun setItems(list: ArrayList<PaymentMode>) {
        items = list
    }

    /**
     * Only the Sodexo row shows these cards. Like setItems, this does not redraw by itself.
     */
    fun updateItems(list: ArrayList<CardOption>) {
        savedCards = list
    }

    class ModeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.modeName)
        val details: TextView = view.findViewById(R.id.modeDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ModeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.options_item_mode, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        val mode = items[position]
        holder.name.text = mode.name
        val cards = if (mode.type == PaymentType.SODEXO) savedCards else emptyList()
        val context = holder.itemView.context
        // Cards are joined with ", ", and each shows its last four digits. A number shorter than
        // four characters is shown whole.
        holder.details.text = cards.joinToString { context.getString(R.string.options_masked_card, it.cardNumber.takeLast(4)) }
        // Rows with no cards hide the details line, so it takes no space.
        holder.details.visibility = if (cards.isEmpty()) View.GONE else View.VISIBLE
        // The position is read at tap time, so it matches the row even after the list changes.
        holder.itemView.setOnClickListener { listener(holder.bindingAdapterPosition, mode) }
    }
}

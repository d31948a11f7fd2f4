package com.payu.ui.model.widgets

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * The dialog that lists an EMI plan's tenures. It shows the layout given as the "layoutId"
 * argument and lets its listener fill it in.
 */
class EmiTenureSheet : DialogFragment() {
    private var listener: EmiTenureSheetListener? = null

    fun setListener(listener: EmiTenureSheetListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if no arguments were set. A missing "layoutId" reads as 0.
        val view = inflater.inflate(requireArguments().getInt("layoutId"), container, false)
        // Without a listener, the layout shows as inflated and is not filled in.
        listener?.setupEmiTenures(view, this)
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after the base dismiss, so the dialog is already closing when the listener hears.
        listener?.onSheetDismissed()
    }

    interface EmiTenureSheetListener {
        fun setupEmiTenures(sheetDialog: View, roundedCornerBottomSheet: EmiTenureSheet)
        fun onSheetDismissed()
    }
}

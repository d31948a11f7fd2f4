package com.payu.ui.model.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

object UiUtils {
    var progressDialog: ProgressDialog? = null
    var optionsHeight: Int = 0
    var cardsHeight: Int = 0
    private var feedbackPopup: PopupWindow? = null
    private var quickFeedbackView: View? = null

    /**
     * The merchant's amount plus the option's additional charge and GST; null without an amount.
     */
    fun calculateAmount(context: Context, additionalCharge: Double?, gst: Double?): Double? {
        // An amount missing or not a number gives null, and the charges are not added.
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: return null
        // For example, an amount of "100" with a charge of 2.5 and GST of 0.45 gives 102.95. A
        // null charge or GST counts as 0.
        return amount + (additionalCharge ?: 0.0) + (gst ?: 0.0)
    }

    /**
     * Tints the button with the merchant's colour when it is a valid hex colour, else with the
     * default colour resource.
     */
    fun applyPrimaryColor(context: Context, button: Button?, color: String?, defaultColor: Int) {
        // Validating first keeps parseColor from throwing on a malformed colour.
        val tint = if (color != null && HexColorValidator.isValid(color)) Color.parseColor(color)
        else ContextCompat.getColor(context, defaultColor)
        button?.backgroundTintList = ColorStateList.valueOf(tint)
    }

    fun setBaseTextColor(button: Button?, color: String?) {
        // An invalid or null colour leaves the text colour as it was.
        if (color != null && HexColorValidator.isValid(color)) button?.setTextColor(Color.parseColor(color))
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when there is no connectivity service or no active network.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun resetConnectivityState() = dismissQuickFeedbackView()

    /**
     * Shows a notice with an icon at the bottom of the activity until it is dismissed or replaced.
     */
    fun showQuickFeedbackView(message: String, icon: Int, activity: FragmentActivity?) {
        // The old notice goes first, so at most one notice shows at a time. With no activity, the
        // old notice is still removed.
        dismissQuickFeedbackView()
        val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        val view = TextView(activity).apply {
            text = message
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            setBackgroundColor(ContextCompat.getColor(activity, R.color.payu_color_0d1b2e))
            setTextColor(Color.WHITE)
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, as tall as the text.
        content.addView(view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        quickFeedbackView = view
    }

    fun dismissQuickFeedbackView() {
        // The notice is removed from whatever parent holds it now.
        quickFeedbackView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        quickFeedbackView = null
    }

    /**
     * A tooltip view with the title above the description.
     */
    fun getToolTip(title: String?, description: String?, context: Context, showIcon: Boolean, icon: Int?): View =
        TextView(context).apply {
            text = listOfNotNull(title, description).joinToString("\n")
            // The icon shows only when it is both asked for and given.
            if (showIcon && icon != null) setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            setBackgroundColor(ContextCompat.getColor(context, R.color.payu_color_0d1b2e))
            setTextColor(Color.WHITE)
        }

    /**
     * Shows the tooltip below its anchor; only one tooltip shows at a time.
     */
    fun showFeedback(activity: FragmentActivity, anchor: View, yOffset: Int?, toolTip: View) {
        dismissFeedback()
        (toolTip.parent as? ViewGroup)?.removeView(toolTip)
        // -2 is WRAP_CONTENT for both sides. A null offset puts the tooltip right below the
        // anchor.
        feedbackPopup = PopupWindow(toolTip, -2, -2).apply { showAsDropDown(anchor, 0, yOffset ?: 0) }
    }

    fun dismissFeedback() {
        feedbackPopup?.dismiss()
        feedbackPopup = null
    }
}

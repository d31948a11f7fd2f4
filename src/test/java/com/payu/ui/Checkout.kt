package com.payu.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.payu.base.LocalGateway
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentType
import com.payu.base.models.UiConfig
import com.payu.ui.view.CheckoutActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An option as the gateway lists it, with its bank code in otherParams. */
fun <T : PaymentOption> option(name: String, type: PaymentType, code: String = name, o: T): T = o.apply {
    bankName = name
    paymentType = type
    // A HashMap, since WalletViewModel reads bankCode only through a HashMap cast.
    otherParams = hashMapOf<String, Any?>("bankCode" to code)
}

fun option(name: String, type: PaymentType, code: String = name) = option(name, type, code, PaymentOption())

/** Does what the library's caller does: hands in the gateway stand-in, then starts the checkout. */
fun startCheckout(
    vararg modes: PaymentMode,
    params: PaymentParams = PaymentParams("100.0", "9876543210")
): Pair<CheckoutActivity, LocalGateway> {
    val app = RuntimeEnvironment.getApplication()
    val gateway = LocalGateway(app, arrayListOf(*modes), UiConfig(), params)
    // This replaces any gateway left by an earlier test.
    SdkUiInitializer.apiLayer = gateway
    val activity = Robolectric.buildActivity(CheckoutActivity::class.java, Intent(app, CheckoutActivity::class.java))
        .setup().get()
    idle()
    return activity to gateway
}

/**
 * Runs tasks posted to the main looper, such as verifyNumber's result.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun CheckoutActivity.screen() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

/** The shown views under [v], [v] first. */
fun views(v: View): List<View> =
    if (!v.isShown) emptyList()
    else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** Taps the shown view with this text inside [root] (the row that holds it), as a user does. */
fun tap(root: View, text: String) {
    // This fails if no shown view has exactly this text.
    var v: View = views(root).first { (it as? TextView)?.text?.toString() == text }
    // Climbs to the nearest ancestor with a click listener. The cast fails if there is none.
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    idle()
}

/** Types into the field one character at a time, as a user does. */
fun type(root: View, id: Int, text: String) {
    root.findViewById<EditText>(id).apply {
        requestFocus()
        setText("")
        // Appending one character at a time lets each change reach the field's watchers, as typing
        // does.
        text.forEach { append(it.toString()) }
    }
    idle()
}

/** Opens another screen over the shown one, runs [whileAway], then goes back as the back key does. */
fun CheckoutActivity.leaveAndReturn(whileAway: () -> Unit = {}) {
    // Covers the current screen with an empty Fragment.
    checkoutViewModel!!.navigateTo(Fragment(), "next")
    idle()
    whileAway()
    onBackPressedDispatcher.onBackPressed()
    idle()
}

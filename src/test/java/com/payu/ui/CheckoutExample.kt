/*
 * Starts a checkout with card, net banking, UPI and wallet modes and prints each visible text on
 * the first screen, without asserting anything.
 */
package com.payu.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start: hands in the gateway stand-in, starts the checkout, prints the first screen. */
@RunWith(RobolectricTestRunner::class)
class CheckoutExample {
    @Test
    fun start() {
        val (activity, _) = startCheckout(
            PaymentMode("Cards", PaymentType.CARD, arrayListOf(CardOption().apply { cardNumber = "4111111111111111" })),
            PaymentMode("Net Banking", PaymentType.NB, arrayListOf(
                option("HDFC Bank", PaymentType.NB, "HDFC"), option("ICICI Bank", PaymentType.NB, "ICIC"))),
            PaymentMode("UPI", PaymentType.UPI, arrayListOf(option("Google Pay", PaymentType.UPI))),
            PaymentMode("Wallets", PaymentType.WALLET, arrayListOf(option("PhonePe", PaymentType.WALLET)))
        )
        // Texts come out depth-first, each parent before its children.
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with everything under it, and empty texts are not
        // printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

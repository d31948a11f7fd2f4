/*
 * Covers paying by wallet with a typed mobile number on CardDetailsFragment. Pay is enabled only
 * after the number is verified, invalid numbers are refused, and taps less than a second apart pay
 * once. A hint result after leaving and returning shows one message. openWallet starts a checkout
 * with one wallet mode holding one PhonePe option and opens the number form. typeAndVerify sets
 * the text and clicks verify. Each payment lands in LocalGateway.payments, and its amount comes
 * from the gateway's default PaymentParams amount "100.0".
 */
package com.payu.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.payu.base.LocalGateway
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.view.CheckoutActivity
import com.payu.ui.view.fragments.CardDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /** From the start: the user taps the wallet mode, then "Other" to type a number. */
    private fun openWallet(): Pair<CardDetailsFragment, LocalGateway> {
        // The global offer is cleared so the wallet form starts with none.
        InternalConfig.offerInfo = null
        val wallet = option("PhonePe", PaymentType.WALLET, "PHONEPE")
        val (activity, gateway) = startCheckout(PaymentMode("Wallets", PaymentType.WALLET, arrayListOf(wallet)))
        activity.findViewById<RecyclerView>(R.id.paymentModesList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        activity.findViewById<View>(R.id.rlHeaderAddNewCard).performClick()
        idle()
        // as binds tighter than the infix to, so the fragment is cast and then paired with the
        // gateway.
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CardDetailsFragment to gateway
    }

    /** Lets time pass: the test clock starts near 0, where a device's counts from boot. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun typeAndVerify(f: CardDetailsFragment, number: String) {
        f.phoneEditText!!.setText(number)
        f.verifyNumberText!!.performClick()
        idle()
    }

    @Test
    fun phoneTypedVerifiedAndPaid() {
        val (f, gateway) = openWallet()
        // Pay is disabled before any number is typed.
        assertFalse(f.payButton!!.isEnabled)
        typeAndVerify(f, "9876543210")
        assertEquals(View.VISIBLE, f.verifiedText!!.visibility)
        assertEquals("Verified", f.verifiedText!!.text.toString())
        assertEquals(View.VISIBLE, f.verifiedIcon!!.visibility)
        assertTrue(f.payButton!!.isEnabled)
        // Moves the clock a second on before the first Pay, the same gap that
        // secondTapWithinASecondDoesNotPayTwice needs between payments.
        later(1000)
        f.payButton!!.performClick()
        val (model, amount) = gateway.payments.single()
        assertEquals("9876543210", model.phoneNumber)
        // The amount is 100.0, parsed from the gateway's default amount "100.0".
        assertEquals(100.0, amount!!, 0.0)
    }

    @Test
    fun invalidNumberShowsErrorAndKeepsPayDisabled() {
        val (f, gateway) = openWallet()
        f.phoneEditText!!.setText("1234567890")
        // The error shows while the number is typed, before any verify click.
        idle()
        assertEquals(View.VISIBLE, f.infoLayout!!.visibility)
        assertEquals("Mobile number is not valid", f.infoText!!.text.toString())
        assertFalse(f.verifyNumberText!!.isEnabled)
        assertFalse(f.payButton!!.isEnabled)
        // Verifying it anyway shows the error instead of the verified mark.
        f.verifyNumberText!!.performClick()
        idle()
        assertEquals("Invalid mobile number", f.verifiedText!!.text.toString())
        assertEquals(View.GONE, f.verifiedIcon!!.visibility)
        assertFalse(f.payButton!!.isEnabled)
        assertTrue(gateway.payments.isEmpty())
    }

    @Test
    fun secondTapWithinASecondDoesNotPayTwice() {
        val (f, gateway) = openWallet()
        typeAndVerify(f, "9876543210")
        later(1000)
        f.payButton!!.performClick()
        later(600)
        // At 600 ms after the paid tap this one is ignored, and payments stays at one.
        f.payButton!!.performClick()
        assertEquals(1, gateway.payments.size)
        later(400)
        // This tap is 1000 ms after the paid tap but only 400 ms after the ignored one, and it
        // pays. So the second counts from the last payment, not from the last tap.
        f.payButton!!.performClick()
        assertEquals(2, gateway.payments.size)
    }

    @Test
    fun formLeftAndReturnedToShowsEachMessageOnce() {
        val (f, _) = openWallet()
        (f.requireActivity() as CheckoutActivity).leaveAndReturn()
        // A picked phone hint arrives as a Credential with id "12345" in the result intent.
        val hint = Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("12345").build())
        f.onActivityResult(f.HINT_REQUEST, Activity.RESULT_OK, hint)
        idle()
        // Exactly one toast, even though the form was left and returned before the result arrived.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}

/*
 * Drives the add-card form from the first screen: it taps the first payment mode, then the
 * add-new-card button, and checks what the form shows and what reaches the gateway. Fields are
 * typed one character at a time through the shared type helper, so formatting and validation run
 * as they would for a user. Each payment is read back from gateway.payments as a pair of model and
 * amount, and single() also checks that exactly one payment was made.
 */
package com.payu.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.LocalGateway
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.view.CheckoutActivity
import com.payu.ui.view.fragments.AddCardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddCardTest {
    /**
     * Next year as two digits, so an expiry built from it is always in the future, and 2000 +
     * nextYear gives the four-digit year the option is expected to carry.
     */
    private val nextYear = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100

    /** Cards on the first screen, then "add new card", as a user taps them. */
    private fun openForm(mode: String = "Cards", type: PaymentType = PaymentType.CARD): Pair<AddCardFragment, LocalGateway> {
        // Each call starts a new checkout and sets SdkUiInitializer.apiLayer to a new gateway, so
        // no payments carry over between tests.
        val (activity, gateway) = startCheckout(PaymentMode(mode, type))
        val list = activity.findViewById<RecyclerView>(R.id.paymentModesList)
        // Position 0 is the only mode passed in; if the list has not laid it out, the holder is
        // null and the !! throws.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        activity.findViewById<View>(R.id.addNewCardButton).performClick()
        idle()
        // The cast fails if the taps did not end on the card form.
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as AddCardFragment to gateway
    }

    private fun AddCardFragment.type(id: Int, text: String) = type(requireView(), id, text)

    private fun AddCardFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun AddCardFragment.payEnabled() = requireView().findViewById<View>(R.id.btnPay).isEnabled

    @Test
    fun paysWithTheCardTypedIn() {
        val (form, gateway) = openForm()
        form.type(R.id.et_add_card, "4111111111111111")
        // The field groups the digits in fours as they are typed, but the model later gets them
        // without spaces.
        assertEquals("4111 1111 1111 1111", form.text(R.id.et_add_card))
        form.type(R.id.etExpiry, "08$nextYear")
        assertEquals("08/$nextYear", form.text(R.id.etExpiry))
        // With no CVV yet, pay stays off; typing the CVV is what turns it on.
        assertFalse(form.payEnabled())
        form.type(R.id.etCvv, "123")
        assertTrue(form.payEnabled())
        form.requireView().findViewById<View>(R.id.btnPay).performClick()
        idle()

        val (model, amount) = gateway.payments.single()
        val card = model.paymentOption as CardOption
        assertEquals("4111111111111111", card.cardNumber)
        assertEquals("08", card.expiryMonth)
        assertEquals("${2000 + nextYear}", card.expiryYear)
        assertEquals("123", card.cvv)
        assertEquals(PaymentType.CARD, card.paymentType)
        // 100.0 is the amount in startCheckout's default PaymentParams, and the 0.0 delta needs an
        // exact match, so this card option adds nothing to it.
        assertEquals(100.0, amount!!, 0.0)
    }

    @Test
    fun cardNumberNeedsSchemeLengthAndLuhn() {
        val (form, _) = openForm()
        val vm = form.viewModel!!
        // Same digits as the valid Visa number except the last one, which breaks the Luhn
        // checksum, so a known scheme alone does not make it valid.
        form.type(R.id.et_add_card, "4111111111111112")
        assertFalse(vm.isCardNumberValid)
        assertEquals("Invalid card number", form.text(R.id.tvOfferText))
        form.type(R.id.et_add_card, "378282246310005")
        assertTrue(vm.isCardNumberValid)
        assertEquals(CardScheme.AMEX, vm.cardScheme.value)
        // A 15-digit Amex number raises the expected CVV length to 4.
        assertEquals(4, vm.cvvLength.value)
        form.type(R.id.et_add_card, "5555555555554444")
        assertEquals(CardScheme.MASTERCARD, vm.cardScheme.value)
        assertTrue(vm.isCardNumberValid)
        // Twelve digits is too short to count as valid.
        form.type(R.id.et_add_card, "555555555555")
        assertFalse(vm.isCardNumberValid)
        // No scheme is found for this prefix, and the number is not valid without one.
        form.type(R.id.et_add_card, "9999999999999995")
        assertEquals(null, vm.cardScheme.value)
        assertFalse(vm.isCardNumberValid)
    }

    @Test
    fun expiryAndCvvErrorsKeepPayDisabled() {
        val (form, _) = openForm()
        form.type(R.id.et_add_card, "4111111111111111")
        // Month 13 does not exist, so the expiry error shows.
        form.type(R.id.etExpiry, "1325")
        assertEquals("Invalid expiry", form.text(R.id.tvErrorExpiry))
        // January two years ago is in the past and must also be refused.
        form.type(R.id.etExpiry, "01${nextYear - 3}")
        assertEquals("Invalid expiry", form.text(R.id.tvErrorExpiry))
        form.type(R.id.etExpiry, "12$nextYear")
        assertEquals(View.GONE, form.requireView().findViewById<View>(R.id.tvErrorExpiry).visibility)
        form.type(R.id.etCvv, "12")
        // The CVV error is checked only after the card number is typed again, so a change to the
        // card number is expected to re-check the CVV that is already there.
        form.type(R.id.et_add_card, "4111111111111111")
        assertEquals("Invalid CVV", form.text(R.id.tvErrorCvv))
        assertFalse(form.payEnabled())
        // A cleared card number keeps pay off even with a valid CVV, and the offer line asks for
        // the number.
        form.type(R.id.et_add_card, "")
        form.type(R.id.etCvv, "123")
        assertEquals("Enter your card number", form.text(R.id.tvOfferText))
        assertFalse(form.payEnabled())
    }

    @Test
    fun sodexoAsksForTheNameAndPaysAsSodexo() {
        // Sodexo uses the same form, but pay also needs the name on the card, and the option is
        // sent with the SODEXO type.
        val (form, gateway) = openForm("Sodexo", PaymentType.SODEXO)
        form.type(R.id.et_add_card, "6070123456789017")
        form.type(R.id.etExpiry, "08$nextYear")
        form.type(R.id.etCvv, "123")
        assertFalse(form.payEnabled())
        form.type(R.id.etNameOnCard, "A. Kumar")
        assertTrue(form.payEnabled())
        form.requireView().findViewById<View>(R.id.btnPay).performClick()
        idle()
        val card = gateway.payments.single().first.paymentOption as CardOption
        assertEquals(PaymentType.SODEXO, card.paymentType)
        assertEquals("A. Kumar", card.nameOnCard)
    }

    @Test
    fun formLeftForAnotherScreenKeepsNoObserversAndPaysOnReturn() {
        // leaveAndReturn opens a blank fragment and then goes back with the back key. While the
        // form is away, its pay flag must have no observers, and after the return the form must
        // still pay.
        val (form, gateway) = openForm()
        (form.requireActivity() as CheckoutActivity).leaveAndReturn {
            assertFalse(form.viewModel!!.payEnabled.hasObservers())
        }
        form.type(R.id.et_add_card, "4111111111111111")
        form.type(R.id.etExpiry, "08$nextYear")
        form.type(R.id.etCvv, "123")
        form.requireView().findViewById<View>(R.id.btnPay).performClick()
        idle()
        assertEquals("4111111111111111", (gateway.payments.single().first.paymentOption as CardOption).cardNumber)
    }
}

/*
 * Checks that the card form checks the set offer with the gateway before it pays, on a Robolectric
 * checkout driven from the payment-mode list to a fully typed card. cardTyped puts the offer in
 * the global InternalConfig, opens Cards and the new-card form, and types number, expiry and CVV.
 * LocalGateway records each check as offer type, card number, code and EMI details, and each
 * payment. It answers valid only for types in offerTypes, so a test sets that set to steer the
 * answer. noOffer clears the global after each test.
 */
package com.payu.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.LocalGateway
import com.payu.base.models.CardOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.view.fragments.AddCardFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OfferTest {
    /**
     * OfferInfo has no equals, so assertEquals on it compares identity and proves the same
     * instance comes back.
     */
    private val offer = OfferInfo("10% off", "On credit cards")

    @After
    fun noOffer() {
        InternalConfig.offerInfo = null
    }

    /** With the offer set: Cards, "add new card", then a whole card typed in. */
    private fun cardTyped(number: String): Pair<AddCardFragment, LocalGateway> {
        InternalConfig.offerInfo = offer
        // Cards is the only mode and has no saved cards, so list position 0 is Cards.
        val (activity, gateway) = startCheckout(PaymentMode("Cards", PaymentType.CARD))
        activity.findViewById<RecyclerView>(R.id.paymentModesList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        activity.findViewById<View>(R.id.addNewCardButton).performClick()
        idle()
        // The cast fails the test if "Add new card" opened any other screen.
        val form = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as AddCardFragment
        // Next year's last two digits keep the expiry in the future: a year ending in 25 gives 26
        // and the expiry text "0826".
        val year = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100
        listOf(R.id.et_add_card to number, R.id.etExpiry to "08$year", R.id.etCvv to "123").forEach { (id, text) ->
            type(form.requireView(), id, text)
        }
        return form to gateway
    }

    private fun AddCardFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun offerCheckedBeforePayingAndChanged() {
        // offerTypes starts empty, so the first check of this Visa number answers invalid.
        val (form, gateway) = cardTyped("4111111111111111")
        assertEquals(View.VISIBLE, form.requireView().findViewById<View>(R.id.changeOfferOption).visibility)
        assertEquals("10% off", form.requireView().findViewById<TextView>(R.id.tvOfferTitle).text.toString())
        // The text view shows the offer's title, not its description "On credit cards".
        assertEquals("10% off", form.requireView().findViewById<TextView>(R.id.tvOfferText).text.toString())

        // The offer does not cover credit cards: no payment, and the offer is marked invalid.
        form.tap(R.id.btnPay)
        // single() also asserts there was exactly one check; the card maps to CREDITCARD, and code
        // and EMI details go as null.
        assertEquals(listOf("CREDITCARD", "4111111111111111", null, null), gateway.offerChecks.single())
        assertTrue(gateway.payments.isEmpty())
        assertFalse(form.offerViewModel!!.offerValid)

        // The gateway now answers valid for CREDITCARD, so the next Pay checks again and pays with
        // the typed number.
        gateway.offerTypes = setOf("CREDITCARD")
        form.tap(R.id.btnPay)
        assertEquals(2, gateway.offerChecks.size)
        assertEquals("4111111111111111", (gateway.payments.single().first.paymentOption as CardOption).cardNumber)

        // Change removes the offer: Pay then pays without a check; a second Change applies it again.
        form.tap(R.id.changeOfferButton)
        assertNull(InternalConfig.offerInfo)
        form.tap(R.id.btnPay)
        // Still two checks but a second payment, so Pay skipped the check once the offer was
        // removed.
        assertEquals(2, gateway.offerChecks.size)
        assertEquals(2, gateway.payments.size)
        form.tap(R.id.changeOfferButton)
        assertEquals(offer, InternalConfig.offerInfo)
        assertEquals("10% off", form.requireView().findViewById<TextView>(R.id.tvOfferTitle).text.toString())
        form.tap(R.id.btnPay)
        assertEquals(3, gateway.offerChecks.size)
        assertEquals(3, gateway.payments.size)
    }

    @Test
    fun cardTypeMappingNullAnswerAndUnknownType() {
        // A RuPay card is a debit card.
        val (form, gateway) = cardTyped("6521000000000007")
        form.tap(R.id.btnPay)
        // Element 0 is the offer type. The test fails unless a RuPay number gives DEBITCARD.
        // offerTypes is empty, so the answer is invalid and nothing is paid.
        assertEquals("DEBITCARD", gateway.offerChecks.single()[0])
        assertTrue(gateway.payments.isEmpty())

        // No answer at all pays.
        form.onValidateOfferResponse(null)
        assertEquals(1, gateway.payments.size)

        // A card of no known type is not checked, and not paid from here.
        form.viewModel!!.cardOption!!.cardBinInfo!!.cardType = null
        form.tap(R.id.btnPay)
        assertEquals(1, gateway.offerChecks.size)
        assertEquals(1, gateway.payments.size)
    }
}

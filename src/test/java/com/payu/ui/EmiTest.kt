/*
 * Walks the EMI flow from the first screen: tapping EMI and then the bank opens the card form with
 * a tenure picker. The tests check the installment figures shown, when pay is enabled, and the
 * EMIOption that reaches the gateway. The PaymentState of the tenures shapes the form:
 * FULL_CARD_DETAILS shows the card fields, while ONLY_MOBILE_NUMBER hides them and asks only for a
 * mobile number. Tenures are picked by adapter position in the sheet that the installment row
 * opens.
 */
package com.payu.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.LocalGateway
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentState.FULL_CARD_DETAILS
import com.payu.base.models.PaymentState.ONLY_MOBILE_NUMBER
import com.payu.base.models.PaymentType.EMI
import com.payu.ui.view.fragments.AddCardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EmiTest {
    /**
     * Month 08 followed by next year's two digits, so the expiry is always in the future.
     */
    private val expiry = "08${(Calendar.getInstance().get(Calendar.YEAR) + 1) % 100}"

    /**
     * Each tenure is an HDFC EMIOption whose bank code adds the months, such as "HDFC6", and which
     * carries its rate and the state that shapes the form.
     */
    private fun tenure(months: Int, rate: Double, state: PaymentState) =
        option("HDFC Bank", EMI, "HDFC$months", EMIOption()).apply {
            this.months = months
            interestRate = rate
            paymentState = state
        }

    /** From the start: EMI on the first screen, then the bank's plan, which opens the card form. */
    private fun open(state: PaymentState, phone: String? = null): Pair<AddCardFragment, LocalGateway> {
        // The plan offers 3 months at 0% (position 0) and 6 months at 12% (position 1). The phone
        // goes into PaymentParams and may be null.
        val plan = option("HDFC Bank", EMI, "HDFC", EMIOption()).apply {
            optionList = arrayListOf(tenure(3, 0.0, state), tenure(6, 12.0, state))
        }
        val (activity, gateway) = startCheckout(PaymentMode("EMI", EMI, arrayListOf(plan)), params = PaymentParams("100.0", phone))
        tap(activity.window.decorView, "EMI")
        tap(activity.window.decorView, "HDFC Bank")
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as AddCardFragment to gateway
    }

    private fun AddCardFragment.v(id: Int) = requireView().findViewById<View>(id)!!
    private fun AddCardFragment.type(id: Int, text: String) = type(requireView(), id, text)

    /** Taps the installment row; with a position, taps that tenure in the sheet. */
    private fun AddCardFragment.tenures(pick: Int? = null): RecyclerView {
        v(R.id.rlEmiInstallment).performClick()
        idle()
        val list = emiTenureSheet!!.requireView().findViewById<RecyclerView>(R.id.rvEmiTenures)!!
        if (pick != null) {
            list.findViewHolderForAdapterPosition(pick)!!.itemView.performClick()
            idle()
        }
        return list
    }

    /**
     * Pay must already be enabled before it is clicked.
     */
    private fun AddCardFragment.pay() = v(R.id.btnPay).run { assertTrue(isEnabled); performClick(); idle() }

    @Test
    fun paysTheCardWithTheChosenTenure() {
        val (form, gateway) = open(FULL_CARD_DETAILS)
        form.type(R.id.et_add_card, "4111111111111111")
        form.type(R.id.etExpiry, expiry)
        form.type(R.id.etCvv, "123")
        form.tenures(1)
        // Picking a tenure must close the sheet.
        assertFalse(form.emiTenureSheet!!.isAdded)
        // Worked figures: 12% a year is 1% a month, so 100 × 0.01 × 1.01^6 / (1.01^6 − 1) ≈ 17.25
        // a month, and six payments make ≈ 103.53.
        assertEquals("6 months × 17.25/month", (form.v(R.id.tvSelectInstallment) as TextView).text.toString())
        assertEquals("Interest 12.00% p.a., 103.53 in all", (form.v(R.id.tvEmiInterest) as TextView).text.toString())
        form.pay()

        val (model, amount) = gateway.payments.single()
        val paid = model.paymentOption as EMIOption
        assertEquals(EMI, paid.paymentType)
        assertEquals(6, paid.months)
        assertEquals("4111111111111111", paid.cardOption!!.cardNumber)
        assertEquals("123", paid.cardOption!!.cvv)
        assertNull(paid.phoneNumber)
        // The gateway still gets the 100.0 principal; the interest appears only in the texts.
        assertEquals(100.0, amount!!, 0.0)
    }

    @Test
    fun payNeedsATenureAndTheSheetKeepsTheChoice() {
        val (form, _) = open(FULL_CARD_DETAILS)
        form.tenures()
        // Opening the sheet before any card number is typed makes the form ask for one.
        assertEquals("Enter your card number", (form.v(R.id.tvOfferText) as TextView).text.toString())
        form.emiTenureSheet!!.requireView().findViewById<View>(R.id.ivCloseIcon)!!.performClick()
        idle()
        form.type(R.id.et_add_card, "4111111111111111")
        form.type(R.id.etExpiry, expiry)
        form.type(R.id.etCvv, "123")
        // Full card details without a tenure keep pay disabled.
        assertFalse(form.v(R.id.btnPay).isEnabled)
        form.tenures(0)
        assertTrue(form.v(R.id.btnPay).isEnabled)
        val list = form.tenures()
        // Reopening the sheet must show the picked tenure, position 0, as the only checked radio.
        val checked = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<RadioButton>(R.id.rbEmiTenure)!!.isChecked }
        assertEquals(listOf(true, false), checked)
    }

    @Test
    fun mobileNumberOnlyPaysTheNumberWithTheTenure() {
        val (form, gateway) = open(ONLY_MOBILE_NUMBER)
        // In mobile-only mode the card number, CVV/expiry row and save switch are all gone.
        for (id in listOf(R.id.rlCardNumber, R.id.llCvvExpiry, R.id.switchSaveCard)) assertEquals(View.GONE, form.v(id).visibility)
        assertTrue(form.v(R.id.etMobileNumber).isShown)
        form.type(R.id.etMobileNumber, "9876543210")
        form.tenures(0)
        form.pay()
        val paid = gateway.payments.single().first.paymentOption as EMIOption
        assertEquals(3, paid.months)
        assertEquals("9876543210", paid.phoneNumber)
        // The number is sent on the option, with no card attached.
        assertNull(paid.cardOption)
    }

    @Test
    fun wrongNumberKeepsPayDisabledAndHiddenFieldsStayOut() {
        val (form, gateway) = open(ONLY_MOBILE_NUMBER, "9876543210")
        // The phone from PaymentParams is filled in at the start.
        assertEquals("9876543210", (form.v(R.id.etMobileNumber) as TextView).text.toString())
        form.tenures(0)
        // This number starts with 5, which the form is expected to reject by showing the error and
        // disabling pay.
        form.type(R.id.etMobileNumber, "5876543210")
        assertEquals("Invalid mobile number", (form.v(R.id.tvMobileNumberError) as TextView).text.toString())
        assertTrue(form.v(R.id.tvMobileNumberError).isShown)
        assertFalse(form.v(R.id.btnPay).isEnabled)
        // Even a valid number leaves pay disabled here; pay is enabled only after a tenure is
        // picked again below.
        form.type(R.id.etMobileNumber, "6876543210")
        assertFalse(form.v(R.id.btnPay).isEnabled)
        (form.v(R.id.et_add_card) as EditText).setText("4111111111111111")
        form.tenures(1)
        form.pay()
        val paid = gateway.payments.single().first.paymentOption as EMIOption
        assertEquals("6876543210", paid.phoneNumber)
        assertNull(paid.cardOption)
    }
}

/*
 * Checks the option list that opens when a payment mode is tapped. It covers paying with a tapped
 * bank, the standing-instruction route to the account form, search, the "other UPI" header that
 * picks the phone/VPA state, and that the list stops observing while another screen is on top.
 * Each test starts from the first screen, taps the mode by its enum name and reads the shown rows
 * straight from banksRecyclerView.
 */
package com.payu.ui

import android.view.View
import android.widget.TextView
import com.payu.base.LocalGateway
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.PaymentType.NB
import com.payu.base.models.PaymentType.UPI
import com.payu.ui.model.utils.EventLogger
import com.payu.ui.view.CheckoutActivity
import com.payu.ui.view.fragments.CardDetailsFragment
import com.payu.ui.view.fragments.OfferFragment
import com.payu.ui.view.fragments.PaymentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankListTest {
    /**
     * The bank code is the first four characters in upper case, so "ICICI Bank" gets "ICIC" and
     * "Axis Bank" gets "AXIS".
     */
    private val banks = listOf("HDFC Bank", "ICICI Bank", "Axis Bank", "State Bank", "Kotak Bank")
        .map { option(it, NB, it.take(4).uppercase()) }

    /** From the start: the user taps the payment mode and gets the option list. */
    private fun open(
        type: PaymentType,
        options: List<PaymentOption>,
        params: PaymentParams = PaymentParams("100.0", "9876543210")
    ): Triple<CheckoutActivity, PaymentFragment, LocalGateway> {
        // The mode is titled with the enum name, for example "NB", and that text is what gets
        // tapped.
        val (activity, gateway) = startCheckout(PaymentMode(type.name, type, ArrayList(options)), params = params)
        tap(activity.window.decorView, type.name)
        return Triple(activity, activity.screen() as PaymentFragment, gateway)
    }

    /**
     * Only attached children are read, and a hidden list gives an empty list.
     */
    private fun PaymentFragment.rows() = banksRecyclerView!!.let { rv ->
        if (!rv.isShown) emptyList() else (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun tappedBankIsPaid() {
        val (_, fragment, gateway) = open(NB, banks)
        // All five banks are listed, in the order given.
        assertEquals(banks.map { it.bankName }, fragment.rows())
        tap(fragment.banksRecyclerView!!, "Axis Bank")
        val (model, amount) = gateway.payments.single()
        assertEquals("Axis Bank", model.paymentOption?.bankName)
        assertEquals(100.0, amount)
    }

    @Test
    fun standingInstructionNetBankingOpensTheBankAccountFormInsteadOfPaying() {
        // With "monthly" as the third PaymentParams argument, tapping a bank opens the account
        // form with the tapped option in its arguments, and nothing is paid.
        val (activity, fragment, gateway) = open(NB, banks, PaymentParams("100.0", "9876543210", "monthly"))
        tap(fragment.banksRecyclerView!!, "Axis Bank")
        val form = activity.screen() as OfferFragment
        assertEquals("Axis Bank", form.requireArguments().getParcelable<PaymentOption>("paymentOption")?.bankName)
        assertTrue(gateway.payments.isEmpty())
    }

    @Test
    fun searchNarrowsTheListAndAMissShowsTheError() {
        val (_, fragment, _) = open(NB, banks)
        fragment.searchButton!!.performClick()
        // "ic" matches only ICICI Bank, so the filter is expected to ignore case.
        fragment.searchEditText!!.setText("ic")
        idle()
        assertEquals(listOf("ICICI Bank"), fragment.rows())
        fragment.searchEditText!!.setText("Yes")
        idle()
        assertEquals(emptyList<String>(), fragment.rows())
        // With no match, the list hides and the error quotes the query; closing search brings back
        // all five rows and hides the error.
        assertTrue(fragment.searchErrorLayout!!.isShown)
        assertTrue(fragment.searchErrorText!!.text.contains("\"Yes\""))
        fragment.searchCloseButton!!.performClick()
        idle()
        assertEquals(banks.size, fragment.rows().size)
        assertEquals(View.GONE, fragment.searchErrorLayout!!.visibility)
    }

    @Test
    fun otherHeaderChoosesThePaymentStateFromTheUpiOptions() {
        // The presence of the "UPI" and "TEZOMNI" codes decides the state: both give VPA_PHONE,
        // only UPI gives VPA, and only TEZOMNI gives PHONE. Options with these codes are not shown
        // as rows; only PhonePe is.
        for ((codes, state) in listOf(
            listOf("UPI", "TEZOMNI") to PaymentState.VPA_PHONE,
            listOf("UPI") to PaymentState.VPA,
            listOf("TEZOMNI") to PaymentState.PHONE
        )) {
            // Each pass starts a new checkout, which replaces the gateway.
            val (activity, fragment, _) = open(UPI, codes.map { option(it, UPI) } + option("PhonePe", UPI))
            assertEquals(listOf("PhonePe"), fragment.rows())
            tap(fragment.requireView(), activity.getString(R.string.payu_other_upi))
            val details = activity.screen() as CardDetailsFragment
            val model = details.requireArguments().getParcelable<PaymentModel>("paymentModel")!!
            assertEquals(state, model.paymentFlowState?.paymentState)
            // The header tap must also be the last event logged.
            assertEquals("L2 Proceed clicked", EventLogger.events.last().first)
        }
    }

    @Test
    fun listLeftForTheNextScreenKeepsNoObserversAndPaysOnReturn() {
        val (activity, fragment, gateway) = open(UPI, listOf(option("UPI", UPI), option("PhonePe", UPI)))
        tap(fragment.requireView(), activity.getString(R.string.payu_other_upi))
        // After the header tap, the list's view model must have no observers; after going back,
        // the list must still pay for PhonePe.
        assertFalse(fragment.netBankingViewModel!!.viewStateLiveData.hasObservers())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        tap(fragment.banksRecyclerView!!, "PhonePe")
        assertEquals("PhonePe", gateway.payments.single().first.paymentOption?.bankName)
    }
}

/*
 * Covers the bank-account form that net banking opens when the params ask for a standing
 * instruction. Each test opens the form by tapping the mode and then the bank, fills fields by
 * their index in fields(), and checks the status line, the submit button and the details sent to
 * the gateway. Text fields get focus and then setText. Fields 3 and 4 are filled by tapping a row
 * in the bottom sheet that each one opens.
 */
package com.payu.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.payu.base.LocalGateway
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentType
import com.payu.ui.view.fragments.OfferFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankAccountFormTest {
    /**
     * "HDFC" is the bank code that the submitted otherParams must carry as bankCode.
     */
    private val bank = option("HDFC Bank", PaymentType.NB, "HDFC")

    /** Net banking with standing-instruction params: the user taps the mode, then the bank. */
    private fun openForm(): Pair<OfferFragment, LocalGateway> {
        val (activity, gateway) = startCheckout(
            PaymentMode("Net Banking", PaymentType.NB, arrayListOf(bank)),
            params = PaymentParams("100.0", "9876543210", payUSIParams = "monthly")
        )
        tap(activity.window.decorView, "Net Banking")
        tap(activity.window.decorView, "HDFC Bank")
        // The form is looked up by its "OfferFragment" tag, not through the container.
        return activity.supportFragmentManager.findFragmentByTag("OfferFragment") as OfferFragment to gateway
    }

    private fun OfferFragment.type(field: Int, text: String) {
        (fields()[field] as EditText).apply { requestFocus(); setText(text) }
        idle()
    }

    /**
     * bottomSheet is the sheet that the field click just opened, and row is a child index in its
     * view.
     */
    private fun OfferFragment.pick(field: Int, row: Int) {
        fields()[field]!!.performClick()
        idle()
        (bottomSheet!!.view as ViewGroup).getChildAt(row).performClick()
        idle()
    }

    /**
     * By index: 0 is the name, 1 the account number, 2 the IFSC, 3 the account type (row 0,
     * Savings) and 4 the verification mode (row 1, Debit card), as the submit test reads them
     * back.
     */
    private fun OfferFragment.fillValid() {
        type(0, "Asha Rao")
        type(1, "123456789012")
        type(2, "hdfc0001234")
        pick(3, 0)
        pick(4, 1)
    }

    @Test
    fun submitSendsTheAccountDetails() {
        val (form, gateway) = openForm()
        assertEquals("Standing instruction with HDFC Bank", form.statusText!!.text.toString())
        assertFalse(form.submitButton!!.isEnabled)

        form.fillValid()
        form.submitButton!!.performClick()
        idle()

        // After submit the progress bar stays shown, and the gateway has exactly one payment.
        assertEquals(View.VISIBLE, form.progressBar!!.visibility)
        val (model, amount) = gateway.payments.single()
        val details = model.paymentOption!!.otherParams as Map<*, *>
        assertEquals("HDFC", details["bankCode"])
        assertEquals("Asha Rao", details["accountHolderName"])
        assertEquals("123456789012", details["accountNumber"])
        // The IFSC was typed in lower case and is expected in upper case in the details.
        assertEquals("HDFC0001234", details["ifscCode"])
        assertEquals("Savings", details["accountType"])
        assertEquals("Debit card", details["verificationMode"])
        assertEquals(100.0, amount!!, 0.001)
    }

    @Test
    fun wrongIfscShowsItsErrorAndKeepsSubmitDisabled() {
        val (form, _) = openForm()
        form.fillValid()
        assertTrue(form.submitButton!!.isEnabled)

        // The fifth character is not 0, which the form is expected to reject; the error is checked
        // only after focus moves to field 0.
        form.type(2, "HDFC1234567")
        form.fields()[0]!!.requestFocus()
        idle()
        assertEquals(form.getString(R.string.offerform_ifsc_error), form.statusText!!.text.toString())
        assertFalse(form.submitButton!!.isEnabled)

        // Letters in the last six characters are accepted, and the status line goes back to the
        // bank text.
        form.type(2, "HDFC0A1B2C3")
        assertEquals("Standing instruction with HDFC Bank", form.statusText!!.text.toString())
        assertTrue(form.submitButton!!.isEnabled)
    }

    @Test
    fun sheetPickFillsItsFieldAndDismissesTheSheet() {
        val (form, _) = openForm()
        form.fields()[3]!!.performClick()
        idle()
        val sheet = form.childFragmentManager.findFragmentByTag(OfferFragment.ACCOUNT_TYPE_TAG)!!
        // Tapping field 3 adds the sheet to the child fragment manager under ACCOUNT_TYPE_TAG and
        // shows its dialog.
        assertTrue((sheet as OfferFragment.Sheet).dialog!!.isShowing)

        (sheet.view as ViewGroup).getChildAt(1).performClick()
        idle()
        assertEquals("Current", (form.fields()[3] as TextView).text.toString())
        assertNull(form.childFragmentManager.findFragmentByTag(OfferFragment.ACCOUNT_TYPE_TAG))
        assertFalse(sheet.isAdded)
    }
}

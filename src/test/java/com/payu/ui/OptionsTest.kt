/*
 * Drives the checkout's first screen by visible text, as a user would. It covers the collapsed and
 * expanded mode list, the saved cards under Cards, the new-card form, and auto-proceed. It also
 * covers which merchant note shows for a payment type. modes gives four modes: Cards with two
 * saved cards, Net Banking with one bank, UPI with one app and Sodexo with one meal card. texts
 * gathers what TextViews say, and assertions use containsAll, so order and extra texts never
 * matter. reset clears the global progress dialog that auto-proceed shows.
 */
package com.payu.ui

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.payu.base.models.CardOption
import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType.CARD
import com.payu.base.models.PaymentType.NB
import com.payu.base.models.PaymentType.SODEXO
import com.payu.base.models.PaymentType.UPI
import com.payu.base.models.SodexoCardOption
import com.payu.ui.model.utils.UiUtils
import com.payu.ui.view.CheckoutActivity
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.OptionsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    /**
     * Sets the number on the option given, so the same helper makes a Sodexo card when a
     * SodexoCardOption is passed in.
     */
    private fun card(number: String, o: CardOption = CardOption()) = o.apply { cardNumber = number }

    /**
     * Saved cards are listed by their last four digits, e.g. 4111111111111111 as "•••• 1111".
     */
    private val modes = arrayOf(
        PaymentMode("Cards", CARD, arrayListOf(card("4111111111111111"), card("5500000000000004"))),
        PaymentMode("Net Banking", NB, arrayListOf(option("HDFC Bank", NB, "HDFC"))),
        PaymentMode("UPI", UPI, arrayListOf(option("Google Pay", UPI))),
        PaymentMode("Sodexo", SODEXO, arrayListOf(card("6071000000001111", SodexoCardOption())))
    )

    private fun CheckoutActivity.texts() = views(window.decorView).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Taps the shown view with this text as a user does (the row that holds it, for a list row). */
    private fun CheckoutActivity.tap(text: String) = tap(window.decorView, text)

    @After
    fun reset() {
        // UiUtils.progressDialog is shared across tests;
        // autoProceedShowsTheLoaderInsteadOfTheCardForm leaves one showing.
        UiUtils.progressDialog = null
    }

    @Test
    fun startShowsThePaymentModes() {
        val (activity, _) = startCheckout(*modes)
        assertTrue(activity.texts().containsAll(listOf("Payment options", "Cards", "Net Banking", "UPI")))
    }

    @Test
    fun modesExpandThenCardsAddNewCardOpensTheCardForm() {
        val (activity, _) = startCheckout(*modes)
        // Only three modes show at first, so the fourth, Sodexo, appears only after the list is
        // expanded.
        assertFalse("Sodexo" in activity.texts())
        activity.tap("Show all payment options")
        assertTrue(activity.texts().containsAll(listOf("Cards", "Net Banking", "UPI", "Sodexo", "Show fewer payment options")))

        activity.tap("Cards")
        val texts = activity.texts()
        assertTrue(texts.containsAll(listOf("Saved cards", "•••• 1111", "•••• 0004", "Add new card")))
        // When the saved cards open, the first radio button on screen is already checked.
        assertTrue(views(activity.window.decorView).filterIsInstance<RadioButton>().first().isChecked)

        activity.tap("Add new card")
        val form = activity.screen()
        assertTrue(form is AddCardFragment)
        // The form's arguments carry the name of the mode it was opened from.
        assertEquals("Cards", form!!.arguments?.getString("initiated_from"))
    }

    @Test
    fun customNoteOfCardAndSodexoIsTheLastMatchAndAnEmptyListGivesNone() {
        val (activity, gateway) = startCheckout(*modes)
        val options = activity.screen() as OptionsFragment
        // Set after start but before Cards is tapped, so the note is picked when the options open.
        // Three notes cover CARD, and the last of them, "last card note", is the one shown.
        gateway.config!!.customNoteDetails = arrayListOf(
            CustomNote("card note", arrayListOf(CARD)),
            CustomNote("meal and card note", arrayListOf(CARD, SODEXO)),
            CustomNote("last card note", arrayListOf(CARD)),
            CustomNote("upi note", arrayListOf(UPI))
        )
        activity.tap("Cards")
        assertEquals("last card note", options.infoText!!.text.toString())
        assertEquals(View.VISIBLE, options.infoText!!.visibility)

        activity.tap("Show all payment options")
        activity.tap("Sodexo")
        // Only "meal and card note" covers SODEXO. The Sodexo list is headed "Saved options", and
        // its meal card 6071000000001111 also shows as "•••• 1111".
        assertTrue(activity.texts().containsAll(listOf("Saved options", "meal and card note", "•••• 1111")))

        // An empty note list, with Cards picked again, leaves the note null and hides infoText.
        gateway.config!!.customNoteDetails = arrayListOf()
        activity.tap("Cards")
        assertNull(options.viewModel!!.customNote.value)
        assertEquals(View.GONE, options.infoText!!.visibility)
    }

    @Test
    fun autoProceedShowsTheLoaderInsteadOfTheCardForm() {
        val (activity, _) = startCheckout(*modes)
        val options = activity.screen() as OptionsFragment
        // Set on the fragment before the taps, so "Add new card" runs the auto-proceed path.
        options.shouldAutoProceed = true
        activity.tap("Cards")
        activity.tap("Add new card")
        // No form replaces the options screen. Instead the loader flag is true, the progress
        // dialog shows and the bottom layout is hidden.
        assertSame(options, activity.screen())
        assertEquals(true, options.checkoutViewModel!!.showLoader.value)
        assertTrue(UiUtils.progressDialog!!.isShowing)
        assertEquals(View.GONE, options.bottomLayout!!.visibility)
    }
}

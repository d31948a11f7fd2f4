/*
 * Runs once the saved list height has been measured. It takes the height from the view model and
 * caches it in UiUtils as the options or cards height, then removes the layout listener that
 * registered it. Next it sets the title and custom note, and finally it selects the saved item.
 * The helper picks the custom note for card or Sodexo flows.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.UiUtils

internal class SavedCardsObserver(private val owner: OptionsFragment) : Observer<Boolean> {
    override fun onChanged(visible: Boolean) {
        if (visible) {
            // selectedPosition holds the measured list height here, not a list index; without a
            // view model it is null, and the next line requires it to be non-null.
            owner.selectedPosition = if (owner.viewModel != null) owner.viewModel!!.listHeight else null

            // The cached value lets LayoutMeasureListener use this height directly on later passes
            // instead of measuring again.
            if (owner.showSavedOptions || owner.showSavedCards) UiUtils.optionsHeight = owner.selectedPosition!! else UiUtils.cardsHeight = owner.selectedPosition!!

            if (owner.savedCardsLayout != null) { // remove listener
                val observer = owner.savedCardsLayout!!.viewTreeObserver
                // Removing the listener stops later layout passes from setting the height and
                // registering more observers.
                if (observer != null) observer.removeOnGlobalLayoutListener(owner.layoutListener)
            }

            if (owner.viewModel != null) {
                val txnInitiationType: String? = owner.initiatedFrom
                if (owner.showSavedOptions) owner.viewModel!!.title.value = owner.viewModel!!.context.getString(R.string.payu_saved_option)
                else owner.viewModel!!.title.value = owner.viewModel!!.context.getString(R.string.payu_saved_card)

                // Any initiator other than exactly Sodexo, null included, counts as a card flow.
                val type: PaymentType = if (txnInitiationType != "Sodexo") PaymentType.CARD else PaymentType.SODEXO
                owner.viewModel!!.customNote.value = getCustomNote(type, SdkUiInitializer.apiLayer?.config?.customNoteDetails)
            }

            // Passes the height and the initiator on to the view model's selection.
            if (owner.viewModel != null) owner.viewModel!!.selectSavedItem(owner.selectedPosition!!, owner.initiatedFrom)
        }
    }

    // An empty list gives no note, otherwise the last note matching the type wins
    private fun getCustomNote(type: PaymentType, notes: ArrayList<CustomNote>?): String? {
        if (notes != null && notes.isEmpty()) return null
        // A null list, or a list with no matching note, returns the empty string rather than null.
        var customNote: String? = ""
        if (notes != null) {
            for (note in notes) {
                if (note.custom_note_category != null) {
                    val category: ArrayList<PaymentType>? = note.custom_note_category
                    // Example: with notes A for CARD and B for CARD and SODEXO, the type CARD
                    // yields B.
                    if (category != null && category.contains(type)) customNote = note.custom_note
                }
            }
        }
        return customNote
    }
}

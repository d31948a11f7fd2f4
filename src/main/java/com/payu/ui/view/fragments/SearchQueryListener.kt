/*
 * Handles the search view's text events. Submitting raises the keyboard-hide signal, and each
 * change filters the banks adapter, then reports the text and whether anything matched.
 */
package com.payu.ui.view.fragments

import androidx.appcompat.widget.SearchView

/**
 * Typing filters the options by name; submitting only hides the keyboard.
 */
class SearchQueryListener(private val fragment: PaymentFragment) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
        fragment.netBankingViewModel?.keyboardHideLiveData?.value = true
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val text = newText.orEmpty()
        // With no adapter the text counts as found.
        val found = fragment.banksAdapter?.filter(text) ?: true
        fragment.netBankingViewModel?.onQueryChanged(text, found)
        return true
    }
}

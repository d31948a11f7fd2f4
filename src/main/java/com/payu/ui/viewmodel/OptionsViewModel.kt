package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer

/**
 * The mode that the user selected on the first screen, and for Cards and Sodexo its saved cards:
 * their title, the merchant's note and the selected card.
 */
class OptionsViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context get() = getApplication()
    var selectedIndex: Int? = null
    var selected: PaymentMode? = null
    var listHeight: Int? = null

    val heightMeasured = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()
    val customNote = MutableLiveData<String?>()
    /**
     * Follows customNote: hidden for null or empty text.
     */
    val showNote = MediatorLiveData<Boolean>().apply { addSource(customNote) { value = !it.isNullOrEmpty() } }
    val showSaved = MutableLiveData<Boolean>()
    val savedCards = MutableLiveData<ArrayList<CardOption>>()
    val selectedSaved = MutableLiveData<Int>()
    val noSelection = MutableLiveData(true)
    val addNewCard = MutableLiveData<Boolean>()

    fun setListHeight(height: Int) {
        listHeight = height
        heightMeasured.value = true
    }

    /**
     * Selects the mode at this index of the offered modes, if it has this name. Cards and Sodexo
     * show their saved cards (the mode's card options); other modes hide them.
     */
    fun selectOption(index: Int, name: String?) {
        // A null API layer or an index past the list selects nothing. The name check rejects an
        // index that now points at another mode.
        val mode = SdkUiInitializer.apiLayer?.fetchPaymentModes()?.getOrNull(index)
        if (mode == null || mode.name != name) return
        selectedIndex = index
        selected = mode
        val saved = mode.type == PaymentType.CARD || mode.type == PaymentType.SODEXO
        // A new list holding only the card options, whatever else optionDetail holds.
        savedCards.value = if (saved) ArrayList(mode.optionDetail.filterIsInstance<CardOption>()) else ArrayList()
        showSaved.value = saved
        // Written only on the first selection, so observers of noSelection fire once.
        if (noSelection.value != false) noSelection.value = false
    }

    /**
     * Selects a saved card of the selected mode. SavedCardsObserver passes the list's measured
     * height here: a position outside the list selects the first card.
     */
    fun selectSavedItem(position: Int, initiatedFrom: String?) {
        val cards = savedCards.value
        // No cards or no source leaves the selection unchanged.
        if (cards.isNullOrEmpty() || initiatedFrom == null) return
        // Any position outside the list, such as a pixel height, falls back to the first card (0).
        selectedSaved.value = if (position in cards.indices) position else 0
    }
}

package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.PaymentMode
import com.payu.ui.SdkUiInitializer

/**
 * The payment modes that the API layer offers: first a condensed part of them, and all of them
 * once the user expands the list.
 */
class PaymentModeViewModel(application: Application) : AndroidViewModel(application) {
    var expandedList: ArrayList<PaymentMode>? = null
    var condensedList: ArrayList<PaymentMode>? = null

    val loading = MutableLiveData(true)
    val optionList = MutableLiveData<ArrayList<PaymentMode>?>()
    val showToggle = MutableLiveData<Boolean>()
    val expanded = MutableLiveData<Boolean>()

    fun loadModes() {
        loading.value = true
        // No API layer gives an empty list, no toggle and loading off.
        val modes = SdkUiInitializer.apiLayer?.fetchPaymentModes() ?: ArrayList()
        expandedList = modes
        // Five modes show the first three until expanded.
        condensedList = ArrayList(modes.take(CONDENSED_SIZE))
        optionList.value = condensedList
        showToggle.value = modes.size > CONDENSED_SIZE
        loading.value = false
    }

    fun toggle() {
        // An unset value counts as collapsed, so the first toggle expands.
        expanded.value = expanded.value != true
    }

    companion object {
        const val CONDENSED_SIZE = 3
    }
}

package com.payu.ui.viewmodel

import android.app.Application
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.model.utils.PaymentUtils

/**
 * The state of the option list screen (PaymentFragment): the options of one payment type, the
 * quick options, the search and the offer views. The params are the fragment's arguments.
 */
@Suppress("UNCHECKED_CAST")
class UpiViewModel(application: Application, params: Map<out String?, Any?>) : AndroidViewModel(application) {
    private val paymentType = params["paymentType"] as? PaymentType
    private val offersList = params["offersList"] as? ArrayList<Any?>
    /**
     * Null entries are dropped.
     */
    var paymentOptions: ArrayList<PaymentOption>? =
        (params["allBanksList"] as? ArrayList<PaymentOption?>)?.let { ArrayList(it.filterNotNull()) }

    /** The banks of an EMI card type are the checkout's third level. */
    val isL3: Boolean = paymentOptions?.any { it is EMIOption && it.isBankOption } == true

    val viewStateLiveData = MutableLiveData<Boolean>()
    val searchIconifyLiveData = MutableLiveData<Boolean>()
    val keyboardHideLiveData = MutableLiveData<Boolean>()
    val searchHintLiveData = MutableLiveData<Boolean>()
    val searchWidthLiveData = MutableLiveData<Int>()
    val adapterRefreshLiveData = MutableLiveData<Boolean>()
    val imageVisibilityLiveData = MutableLiveData<Boolean>()
    val textVisibilityLiveData = MutableLiveData<Boolean>()
    val errorVisibilityLiveData = MutableLiveData<Boolean>()
    val offerTitleLiveData = MutableLiveData<String?>()
    val offerDetailsLiveData = MutableLiveData<String?>()
    val progressLiveData = MutableLiveData<Boolean>()
    val changeOfferLiveData = MutableLiveData<Boolean>()
    val equivalentAmountLiveData = MutableLiveData<Boolean>()
    val subtitleLiveData = MutableLiveData<Boolean>()
    val currencyInfoLiveData = MutableLiveData<Boolean>()
    val adapterSetupLiveData = MutableLiveData<ArrayList<Any?>>()
    val adapterSetLiveData = MutableLiveData<ArrayList<Any?>>()
    val searchVisibilityLiveData = MutableLiveData<Boolean>()
    val relativeLayoutLiveData = MutableLiveData<Boolean>()
    val offerStatusLiveData = MutableLiveData<Boolean>()

    val upiEnabled = MutableLiveData<Boolean>()
    val tezomniEnabled = MutableLiveData<Boolean>()
    val upiAvailable = MutableLiveData<Boolean>()

    /** The options to list: PaymentTypeObserver narrows a UPI list to the apps. */
    val filteredOptions = object : MutableLiveData<ArrayList<PaymentOption>?>() {
        // Each new value also goes, copied, to adapterSetupLiveData. A null one leaves the main
        // list as it was.
        override fun setValue(value: ArrayList<PaymentOption>?) {
            super.setValue(value)
            value?.let { adapterSetupLiveData.value = ArrayList(it) }
        }
    }

    /**
     * Fills the screen: offers go to the quick list; otherwise all options to the main list and,
     * for a long list of banks, the first ones as quick options.
     */
    fun loadBanks() {
        val options = paymentOptions ?: ArrayList()
        // With offers, only the quick list is set and the main list is left unset.
        if (!offersList.isNullOrEmpty()) {
            adapterSetLiveData.value = offersList
        } else {
            adapterSetupLiveData.value = ArrayList(options)
            // Only net banking gets quick options, and only past 4 banks: 10 banks give the first
            // 4.
            if (paymentType == PaymentType.NB && options.size > QUICK_OPTIONS) {
                adapterSetLiveData.value = ArrayList(options.take(QUICK_OPTIONS))
            }
        }
        viewStateLiveData.value = adapterSetLiveData.value != null
        textVisibilityLiveData.value = options.isNotEmpty()
        // True for fewer than 4 options, such as 3.
        searchVisibilityLiveData.value = options.size < SEARCH_MIN_OPTIONS

        val offer = InternalConfig.offerInfo
        offerStatusLiveData.value = offer != null
        offerTitleLiveData.value = offer?.title
        offerDetailsLiveData.value = offer?.description
        changeOfferLiveData.value = offer != null
        subtitleLiveData.value = offer != null

        // The header row: options priced in a currency make it the currency header; on a UPI list
        // it stays the "Other" row (UPI ID or phone); else it is hidden.
        val currencies = options.isNotEmpty() &&
            options.all { PaymentUtils.getParamValue("currency", it.otherParams as? HashMap<*, *>) != null }
        if (currencies) {
            currencyInfoLiveData.value = true
            equivalentAmountLiveData.value = true
        } else if (paymentType != PaymentType.UPI ||
            !(PaymentUtils.hasOptionCode(options, "UPI") || PaymentUtils.hasOptionCode(options, "TEZOMNI"))
        ) {
            currencyInfoLiveData.value = false
        }
        progressLiveData.value = false
        relativeLayoutLiveData.value = false
    }

    fun openSearch() {
        searchHintLiveData.value = true
        // The search box takes the full width while open; closing sets it back to wrap content.
        searchWidthLiveData.value = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /** After the list was filtered for [text]: the clear button and the list title. */
    fun onQueryChanged(text: String, found: Boolean) {
        // The clear button shows for any typed text.
        imageVisibilityLiveData.value = text.isNotEmpty()
        textVisibilityLiveData.value = found
    }

    fun closeSearch() {
        errorVisibilityLiveData.value = false
        adapterRefreshLiveData.value = true
        imageVisibilityLiveData.value = false
        // The list title comes back only when there are options.
        textVisibilityLiveData.value = !paymentOptions.isNullOrEmpty()
        searchIconifyLiveData.value = true
        searchWidthLiveData.value = ViewGroup.LayoutParams.WRAP_CONTENT
        keyboardHideLiveData.value = true
    }

    companion object {
        const val QUICK_OPTIONS = 4
        const val SEARCH_MIN_OPTIONS = 4
    }
}

package com.payu.ui.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.model.models.FragmentRequest
import com.payu.ui.model.utils.EventLogger
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.OfferFragment
import com.payu.ui.view.fragments.PaymentFragment

/**
 * The activity's state that every screen shares: navigation between screens, the charges of the
 * chosen option and the offer.
 */
class CheckoutViewModel(application: Application) : AndroidViewModel(application) {
    var pageName: String? = null
    var additionalCharge: Double? = null
    var gst: Double? = null
    var offerValid: Boolean = true
    var isSINetBanking: Boolean = false
    var offerApplied: Boolean = false

    /** The offer set up at the start, kept while the change button takes it out of InternalConfig. */
    private val offer = InternalConfig.offerInfo

    val amount = MutableLiveData<Double?>()

    val showLoader = MutableLiveData<Boolean>()
    val replaceFragment = MutableLiveData<FragmentRequest>()
    val paymentTypeLiveData = MutableLiveData(true)
    val offerBannerLiveData = MutableLiveData<Boolean>()
    val offerAppliedLiveData = MutableLiveData<Boolean>()
    val offerInfoState = MutableLiveData<Boolean>()
    val offerImageState = MutableLiveData<Boolean>()
    val bankCodeState = MutableLiveData<Boolean>()
    val showChangeOffer = MutableLiveData<Boolean>()
    val offerSelected = MutableLiveData<Boolean>()
    val offerChanged = MutableLiveData<Boolean>()

    init {
        // Runs after the offer property, which it reads; a configured offer starts applied.
        if (offer != null) updateOfferState(true)
    }

    /** A removed offer is the merchant's again for the next checkout. */
    override fun onCleared() {
        // Restores the offer captured at construction, even after updateOfferState has nulled
        // InternalConfig.
        InternalConfig.offerInfo = offer
    }

    /**
     * Every navigation is added to the back stack.
     */
    fun navigateTo(fragment: Fragment, tag: String) {
        replaceFragment.value = FragmentRequest().also {
            it.fragment = fragment
            it.addToBackStack = true
            it.tag = tag
        }
    }

    /**
     * Opens the next screen for these options: a list of EMI tenures goes to the card form, any
     * other list to PaymentFragment.
     */
    fun showOptions(options: ArrayList<PaymentOption>, type: PaymentType) {
        val first = options.firstOrNull()
        val fragment: Fragment
        // Only the first option is checked: EMI whose first entry has no nested list is taken as
        // tenures. An empty list goes to PaymentFragment.
        if (type == PaymentType.EMI && first is EMIOption && first.optionList == null) {
            fragment = AddCardFragment()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList("emiList", options)
                // A null state falls back to the full card form.
                putSerializable("paymentState", first.paymentState ?: PaymentState.FULL_CARD_DETAILS)
                putString("initiated_from", PaymentType.EMI.name)
            }
        } else {
            fragment = PaymentFragment()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList("allBanksList", options)
                putSerializable("paymentType", type)
                // No charge set is passed as 0.0.
                putDouble("additionalCharge", additionalCharge ?: 0.0)
            }
        }
        navigateTo(fragment, type.name)
    }

    /** Net banking with standing instructions: the bank-account form for this bank. */
    fun showSIForm(option: PaymentOption) {
        val fragment = OfferFragment()
        fragment.arguments = Bundle().apply { putParcelable("paymentOption", option) }
        navigateTo(fragment, "OfferFragment")
    }

    fun updateCharges(additionalCharge: Double?, gst: Double?, isSINetBanking: Boolean = false) {
        this.additionalCharge = additionalCharge
        this.gst = gst
        this.isSINetBanking = isSINetBanking
    }

    fun updateNetBankingFlag(isSINetBanking: Boolean) {
        this.isSINetBanking = isSINetBanking
    }

    fun setPaymentInfo(pageName: String) {
        this.pageName = pageName
    }

    fun sendScreenEvent(pageName: String) {
        this.pageName = pageName
        EventLogger.track(getApplication(), "Screen viewed", hashMapOf("Page" to pageName))
    }

    /**
     * The amount to pay after the offer: the offer amount when an applied offer gives one (more
     * than 0), else the base amount.
     */
    fun updateAmount(baseAmount: Double?, offerAmount: Double?) {
        // Example: applied, base 100.0, offer 90.0 gives 90.0; an offer of 0.0, null or not
        // applied gives 100.0.
        amount.value = offerAmount?.takeIf { offerApplied && it > 0 } ?: baseAmount
    }

    /**
     * Applies or removes the configured offer and tells every screen. The offer box with its change
     * button stays, to apply the offer again; the screens read its texts from InternalConfig, and
     * a removed offer leaves it afterwards, so that paying checks no offer.
     */
    fun updateOfferState(applied: Boolean) {
        // Asking to apply with no configured offer still leaves it unapplied.
        offerApplied = applied && offer != null
        // Set first so observers reading InternalConfig see the offer; cleared after the LiveData
        // writes when it is not applied.
        InternalConfig.offerInfo = offer
        offerBannerLiveData.value = offer != null
        offerInfoState.value = offer != null
        showChangeOffer.value = offer != null
        offerAppliedLiveData.value = offerApplied
        offerImageState.value = offerApplied
        bankCodeState.value = offerApplied
        if (!offerApplied) InternalConfig.offerInfo = null
    }

    /**
     * The change-offer button: removes the applied offer, or applies it again.
     */
    fun changeOffer() {
        updateOfferState(!offerApplied)
        // Validity follows the change: removing marks the offer invalid, applying marks it valid.
        offerValid = offerApplied
        offerChanged.value = offerApplied
    }

    /**
     * The answer of an offer check: an invalid offer stays applied but shows as not applying, with
     * its change button to remove it.
     */
    fun onOfferValidated(valid: Boolean) {
        offerValid = valid
        // Valid alone does not show as applied; the offer must also be applied.
        offerAppliedLiveData.value = valid && offerApplied
        offerImageState.value = valid && offerApplied
        bankCodeState.value = valid && offerApplied
        offerInfoState.value = InternalConfig.offerInfo != null
        showChangeOffer.value = InternalConfig.offerInfo != null
    }
}

/*
 * Switches the payment fragment's add-new-card header between a currency chooser row and hidden,
 * driven by a Boolean stream.
 */
package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.PaymentUtils

class CurrencyInfoObserver(@JvmField val owner: PaymentFragment) : Observer<Boolean> {
	override fun onChanged(it: Boolean) {
		when (it) {
			true ->{
				val totalPrice = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
				// The extra charge is added to the configured amount: for example, amount "100.0"
				// with charge 2.5 gives 102.5, while a missing or non-numeric amount leaves this
				// null.
				val updatedAmount = totalPrice?.plus(owner.additionalCharge)
				owner.addNewCardHeader?.visibility = View.VISIBLE
				owner.accessSavedOptionText?.text = owner.context?.getString(R.string.payu_choose_currency_to_pay)
				owner.accessSavedOptionDetails?.text = owner.context?.getString(R.string.payu_equivalent_to_amount, PaymentUtils.formatAmount(updatedAmount?.toString()))
				owner.accessSavedOptionDetails?.visibility = View.VISIBLE
				owner.addIcon?.setImageResource(R.drawable.payu_all_currencies)
				// The arrow is hidden in currency mode; false hides only the header and leaves
				// these texts and icons as they were.
				owner.rightArrow?.visibility = View.GONE
			}
			else -> owner.addNewCardHeader?.visibility = View.GONE
		}
	}
}

/*
 * Builds a fresh OptionsAdapter from each emitted option list and attaches it to the payment
 * fragment's bank list.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.model.adapters.OptionsAdapter

class AdapterSetupObserver(@JvmField val owner: PaymentFragment) : Observer<Any?> {
	override fun onChanged(it: Any?) {
		@Suppress("UNCHECKED_CAST")
		(it as ArrayList<Any?>?)?.let { options ->
			owner.banksAdapter = OptionsAdapter(owner.activity!!, owner, owner.paymentType!!, options, owner.paymentState)
			owner.banksRecyclerView?.adapter = owner.banksAdapter
		}
	}
}

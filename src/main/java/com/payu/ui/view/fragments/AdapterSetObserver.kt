package com.payu.ui.view.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.payu.ui.model.adapters.ProductAdapter

/**
 * Builds a fresh ProductAdapter for each non-null list and hides the loading layout. A null list
 * leaves everything unchanged.
 */
class AdapterSetObserver(private val fragment: PaymentFragment) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        val newList = t as ArrayList<*>?
        if (newList != null) {
            // Throws if the fragment is detached or checkoutViewModel is null.
            fragment.quickOptionsAdapter = ProductAdapter(fragment.activity!!, fragment, newList.asTypedList(), fragment.activityViewModel!!)
            fragment.recyclerView?.adapter = fragment.quickOptionsAdapter
            fragment.loadingLayout?.visibility = View.GONE
        }
    }
}

// The observed list arrives untyped; the element type is taken from where the list is passed.
@Suppress("UNCHECKED_CAST")
private fun <E> ArrayList<*>.asTypedList(): ArrayList<E> = this as ArrayList<E>

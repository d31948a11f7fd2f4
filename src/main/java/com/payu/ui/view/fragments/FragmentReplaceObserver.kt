/*
 * Reacts to a nullable Boolean signal in one of two ways. If the fragment auto-proceeds, it only
 * shows the checkout loader and never reads the value. Otherwise, on true, it shows the loader and
 * asks the checkout view model to swap in an add-card screen.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import androidx.lifecycle.Observer
import com.payu.ui.model.models.FragmentRequest

class FragmentReplaceObserver<T>(private val fragment: OptionsFragment): Observer<T> {
    override fun onChanged(it: T) {
        val replace = it as Boolean?
        if(fragment.shouldAutoProceed) {
            fragment.checkoutViewModel?.showLoader?.value = true
            fragment.checkoutViewModel?.showLoader?.value = true
        } else {
            // A null value throws here, while the auto-proceed branch above accepts null.
            if(replace!!) {
                fragment.checkoutViewModel?.showLoader?.value = true
                fragment.checkoutViewModel?.replaceFragment?.value = FragmentRequest().also {
                    it.fragment = AddCardFragment().apply {
                        // The add-card screen gets the fragment's initiatedFrom value under the
                        // "initiated_from" key.
                        arguments = Bundle().apply { putSerializable("initiated_from", fragment.initiatedFrom)}
                    }
                    it.addToBackStack = false
                    it.tag = "ReplacedFragment"
                }
            }
        }
    }
}

/*
 * Enables the OfferFragment's submit button at full opacity when true is posted, or disables it
 * and dims it to half opacity when false is posted; an unset button is skipped.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

internal class ViewEnabledObserver(private val owner: OfferFragment) : Observer<Boolean> {
    override fun onChanged(enabled: Boolean) {
        if (enabled) {
            if (owner.submitButton != null) owner.submitButton!!.alpha = 1F
            owner.submitButton?.let { button -> button.isEnabled = true }
        } else {
            if (owner.submitButton != null) owner.submitButton!!.alpha = 0.5F
            owner.submitButton?.let { button -> button.isEnabled = false }
        }
    }
}

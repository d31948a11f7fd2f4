/*
 * Dismisses the options fragment's bottom sheet whenever the observed value, cast to Boolean, is
 * true; a false value does nothing.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer

class BottomSheetDismissObserver2<T>(private val fragment: OptionsFragment): Observer<T> {
    override fun onChanged(it: T) {
        if(it as Boolean){
            fragment.bottomSheet?.dismiss()
        }
    }
}

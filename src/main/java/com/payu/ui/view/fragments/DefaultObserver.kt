/*
 * A stateless singleton observer: when true is posted, it tells the WidgetManager instance's
 * widget listener that it is visible, and does nothing if either one is absent.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.model.widgets.WidgetManager

internal object DefaultObserver : Observer<Boolean> {

    override fun onChanged(isDefaultLoader: Boolean) {
        if (isDefaultLoader) {
            if (WidgetManager.instance != null) {
                val widgetManager = WidgetManager.instance
                if (widgetManager != null) {
                    widgetManager.widgetListener?.onVisible()
                }
            }
        }
    }
}

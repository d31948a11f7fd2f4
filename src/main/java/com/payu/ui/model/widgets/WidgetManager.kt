package com.payu.ui.model.widgets

/**
 * Lets the library's caller hear when the checkout shows its own loader.
 */
class WidgetManager(var widgetListener: WidgetListener?) {
    interface WidgetListener {
        fun onVisible()
    }

    companion object {
        /**
         * Null until assigned; it holds a single shared manager.
         */
        var instance: WidgetManager? = null
    }
}

package com.payu.ui.model.utils

object AnalyticsUtils {
    /**
     * Time of the last tracked event, in System.currentTimeMillis milliseconds.
     */
    var lastEventTime: Long = System.currentTimeMillis()
}

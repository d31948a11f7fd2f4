package com.payu.ui

import com.payu.base.BaseApiLayer

/**
 * Holds the gateway's API layer that the library's caller hands in before it starts
 * CheckoutActivity.
 */
object SdkUiInitializer {
    /**
     * Null until set; the readers shown then skip the gateway call or return null or false.
     */
    var apiLayer: BaseApiLayer? = null
}

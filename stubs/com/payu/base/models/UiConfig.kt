// Stand-in for the gateway's base layer: the merchant's look of the checkout.
package com.payu.base.models

class UiConfig(
    var primaryColor: String? = null,
    var primaryColorAccent: String? = null,
    var baseTextColor: String? = null,
    var customNoteDetails: ArrayList<CustomNote>? = null
)

// Stand-in for the gateway's base layer: a request for an option's logo.
package com.payu.base.models

class ImageParam(val paymentOption: PaymentOption, val isCardScheme: Boolean, val defaultDrawable: Int)

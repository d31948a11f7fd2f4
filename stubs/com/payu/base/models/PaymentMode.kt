// Stand-in for the gateway's base layer: one payment mode of the first screen with its options.
package com.payu.base.models

class PaymentMode(var name: String, var type: PaymentType, var optionDetail: ArrayList<PaymentOption> = ArrayList())

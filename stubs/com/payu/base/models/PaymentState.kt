// Stand-in for the gateway's base layer: what a payment screen asks the user for.
package com.payu.base.models

enum class PaymentState { VPA, PHONE, VPA_PHONE, FULL_CARD_DETAILS, ONLY_MOBILE_NUMBER }

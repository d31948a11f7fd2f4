// Stand-in for the gateway's base layer: the kinds of payment.
package com.payu.base.models

enum class PaymentType { CARD, NB, UPI, WALLET, EMI, SODEXO }

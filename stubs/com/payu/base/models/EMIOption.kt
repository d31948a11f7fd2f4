// Stand-in for the gateway's base layer: an EMI option; a bank option is paid at once, another
// one holds its tenures in optionList.
package com.payu.base.models

class EMIOption : PaymentOption() {
    var isBankOption: Boolean = false
    var paymentState: PaymentState? = null
    var months: Int = 0
    var interestRate: Double = 0.0
    /** What the user entered to pay with this tenure: the card, or only the mobile number. */
    var cardOption: CardOption? = null
    var phoneNumber: String? = null
}

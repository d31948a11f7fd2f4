// Stand-in for the gateway's base layer: the card that the user types in.
package com.payu.base.models

open class CardOption : PaymentOption() {
    var cardBinInfo: CardBinInfo? = null
    var shouldSaveCard: Boolean = false
    var nameOnCard: String? = null
    var cardNumber: String = ""
    var expiryMonth: String = ""
    var expiryYear: String = ""
    var cvv: String = ""
}

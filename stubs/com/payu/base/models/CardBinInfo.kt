// Stand-in for the gateway's base layer: what the leading digits tell of a card.
package com.payu.base.models

import java.io.Serializable

class CardBinInfo : Serializable {
    var cardScheme: CardScheme? = null
    var cardCategory: String? = null
    var cardType: CardType? = null
}

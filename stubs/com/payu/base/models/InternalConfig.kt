// Stand-in for the gateway's base layer: the offer that the checkout shows, if any.
package com.payu.base.models

object InternalConfig {
    var offerInfo: OfferInfo? = null
}

// Stand-in for the gateway's base layer: hears the answer to an offer check.
package com.payu.base.listeners

import com.payu.base.models.ValidateOfferInfo

interface OnValidateOfferListener {
    fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?)
}

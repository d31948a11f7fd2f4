// Stand-in for the gateway's base layer: the answer to an offer check.
package com.payu.base.models

class ValidateOfferInfo(var isValid: Boolean? = null)

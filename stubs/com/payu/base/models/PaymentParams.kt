// Stand-in for the gateway's base layer: the merchant's payment request; payUSIParams holds
// standing-instruction details when the payment sets one up.
package com.payu.base.models

class PaymentParams(var amount: String? = null, var phone: String? = null, var payUSIParams: Any? = null)

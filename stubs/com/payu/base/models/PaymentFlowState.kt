// Stand-in for the gateway's base layer.
package com.payu.base.models

import java.io.Serializable

class PaymentFlowState : Serializable {
    var paymentState: PaymentState? = null
}

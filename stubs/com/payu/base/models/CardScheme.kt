// Stand-in for the gateway's base layer: card networks.
package com.payu.base.models

enum class CardScheme { VISA, MASTERCARD, AMEX, RUPAY, MAESTRO, DINERS, JCB, DISCOVER }

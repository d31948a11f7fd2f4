// Stand-in for the gateway's base layer: credit or debit card.
package com.payu.base.models

enum class CardType { CC, DC }

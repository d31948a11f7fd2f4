// Stand-in for the gateway's base layer: a merchant's note shown for some payment types.
package com.payu.base.models

class CustomNote(var custom_note: String? = null, var custom_note_category: ArrayList<PaymentType>? = null)

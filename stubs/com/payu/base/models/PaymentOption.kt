// Stand-in for the gateway's base layer (no registry serves it): one payment option (a bank,
// wallet, UPI app, EMI plan or card) as the gateway describes it.
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

open class PaymentOption : Parcelable, Serializable {
    var bankName: String = ""
    var paymentType: PaymentType? = null
    var additionalCharge: Double? = null
    var gst: Double? = null
    var otherParams: Any? = null
    var optionList: ArrayList<PaymentOption>? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = SerialCreator(PaymentOption::class.java)
    }
}

// Stand-in for the gateway's base layer: what a pay action hands to the API layer.
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class PaymentModel : Parcelable, Serializable {
    var paymentOption: PaymentOption? = null
    var paymentFlowState: PaymentFlowState? = null
    var phoneNumber: String? = null
    var vpa: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = SerialCreator(PaymentModel::class.java)
    }
}

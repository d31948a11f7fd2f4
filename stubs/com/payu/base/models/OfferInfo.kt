// Stand-in for the gateway's base layer: an offer that the merchant set up.
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class OfferInfo(var title: String? = null, var description: String? = null) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = SerialCreator(OfferInfo::class.java)
    }
}

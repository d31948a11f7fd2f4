// Stand-in for the gateway's base layer (no registry serves it): parcels a model through Java
// serialization, so subclasses and nested lists survive a Bundle round trip.
package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable

class SerialCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T = source.readSerializable() as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> =
        java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}

package app.parcel

import android.os.Parcel
import kotlinx.parcelize.Parceler

/**
 * A Parceler written as a read function and a write extension, usable by @TypeParceler and by
 * hand-written Parcelable code.
 */
interface ParcelableHelper<T> : Parceler<T> {

    fun readFromParcel(parcel: Parcel): T

    fun T.writeToParcel(parcel: Parcel, flags: Int)

    override fun create(parcel: Parcel): T = readFromParcel(parcel)

    override fun T.write(parcel: Parcel, flags: Int) = writeToParcel(parcel, flags)
}

/**
 * Writes [value] the way [ParcelableHelper.create] reads it back.
 */
fun <T> ParcelableHelper<T>.write(value: T, parcel: Parcel, flags: Int) {
    value.writeToParcel(parcel, flags)
}

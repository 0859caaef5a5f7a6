package app.data

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelableHelper
import io.realm.RealmList
import io.realm.RealmModel

/**
 * Parcel helper for RealmList fields. The class loader of clazz is used when reading
 * elements.
 */
interface ParcelableRealmList<T> : ParcelableHelper<RealmList<T>> where T : RealmModel, T : Parcelable {

    val clazz: Class<T>

    // A list written as null is read back empty.
    override fun readFromParcel(parcel: Parcel): RealmList<T> = parcel.readRealmList(clazz) ?: RealmList()

    override fun newArray(size: Int): Array<RealmList<T>> {
        return super.newArray(size)
    }
    /**
     * Must mirror readFromParcel.
     */
    override fun RealmList<T>.writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeRealmList(this, clazz)
    }
}

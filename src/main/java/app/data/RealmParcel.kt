/*
 * Writes a RealmList to a Parcel as a presence flag, then its size and each element, and reads
 * that layout back; a zero flag stands for a null list, so reads must mirror the write order.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmList
import io.realm.RealmModel

fun <T> Parcel.readRealmList(clazz: Class<T>): RealmList<T>? where T : RealmModel, T : Parcelable {
    return when {
        readInt() > 0 -> {
            val list = RealmList<T>()
            for (i in 0 until (readInt())) {
                list.add(readParcelable<T>(clazz.classLoader))
            }
            list
        }
        else -> null
    }
}

fun <T> Parcel.writeRealmList(list: RealmList<T>?, clazz: Class<T>) where T : RealmModel, T : Parcelable {
    writeInt(if (list == null) 0 else 1)
    list?.apply {
        writeInt(list.size)
        list.forEach { writeParcelable(it, 0) }
    }
}

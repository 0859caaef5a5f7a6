/*
 * A FAQ category with an id, a title and a list of entries. It is persisted by Realm, mapped from
 * JSON by Gson through the exposed fields, and passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order: id, title, then the entries handed to
 * APIFaqEntryRealmListParceler.
 */
package com.ixnevel.chateaudeversaille.activity.model.advice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import app.parcel.write

open class APIFaqCategory(id: Int = 0,
                          title: String? = null,
                          entries: RealmList<APIFaqEntry> = RealmList()
): RealmObject(), Parcelable {
    @Expose
    @SerializedName("id")
    var id: Int = id

    @Expose
    @SerializedName("entries")
    var entries: RealmList<APIFaqEntry> = entries

    @Expose
    @SerializedName("title")
    var title: String? = title

    /**
     * Fields are written in the order createFromParcel reads them back, so reordering one side
     * alone corrupts every field after the change.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        APIFaqEntryRealmListParceler.write(entries, parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality compares id, title and the entries list by value, not by object identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as APIFaqCategory
        if (id != other.id) return false
        if (title != other.title) return false
        if (entries != other.entries) return false
        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal categories hash alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + entries.hashCode()
        return result
    }

    override fun toString(): String {
        return "APIFaqCategory(id=$id, title=$title, entries=$entries)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<APIFaqCategory> {
        override fun createFromParcel(parcel: Parcel) = APIFaqCategory(
            parcel.readInt(),
            parcel.readString(),
            APIFaqEntryRealmListParceler.create(parcel)
        )

        override fun newArray(size: Int): Array<APIFaqCategory?> = arrayOfNulls(size)
    }
}

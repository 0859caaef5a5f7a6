/*
 * Models a titled URL link that Gson fills from the JSON fields id, title and url, and that Realm
 * stores as an object. Each link knows, through a Realm backlink, which APIAccess objects list it
 * under their links field. orphans uses that backlink to find links that no access refers to.
 * Links travel between Android components as Parcelables, writing and reading id, title and URL in
 * one fixed order.
 */
package com.ixnevel.chateaudeversaille.activity.model.access

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects

open class APIAccessLink(
    @Expose @SerializedName("id") open var id: Int = 0,
    @Expose @SerializedName("title") open var title: String? = null,
    @Expose @SerializedName("url") open var urlString: String? = null
) : RealmObject(), Parcelable {

    // Relationships
    @LinkingObjects("links")
    val accesses: RealmResults<APIAccess>? = null

    // Equals
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIAccessLink

        if (id != other.id) return false
        if (title != other.title) return false
        if (urlString != other.urlString) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: id 2 with a null title and URL gives 2, then 62, then 1922.
        var result = id
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (urlString?.hashCode() ?: 0)
        return result
    }

    // Debug
    override fun toString(): String {
        return "APIAccessLink(id=$id, title=$title, urlString=$urlString)"
    }

    companion object {
        fun orphans(realm: Realm): RealmResults<APIAccessLink> {
            return realm.where(APIAccessLink::class.java).isEmpty("accesses").findAll()
        }

        @JvmField val CREATOR: Parcelable.Creator<APIAccessLink> = object : Parcelable.Creator<APIAccessLink> {
            override fun createFromParcel(parcel: Parcel): APIAccessLink {
                // Reads in the same order writeToParcel writes: id, title, URL.
                return APIAccessLink(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<APIAccessLink>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(urlString)
    }
}

/*
 * Holds one geofence as it arrives from JSON through Gson's exposed fields, keeps it as a Realm
 * object, and passes it between Android components as a Parcelable. writeToParcel and CREATOR must
 * handle the fields in the same order, because the parcel carries no field names.
 */
package com.ixnevel.chateaudeversaille.activity.model.geofencing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class APIGeofence(
        @Expose @SerializedName("id") var id: Int = 0,
        @Expose @SerializedName("target") var target: String = "",
        @Expose @SerializedName("target_id") var targetId: Int = 0,
        @Expose @SerializedName("radius") var radius: Double = 0.0,
        @Expose @SerializedName("latitude") open var latitude: Double = 0.0,
        @Expose @SerializedName("longitude") open var longitude: Double = 0.0,
        @Expose @SerializedName("title") var title: String? = "",
        @Expose @SerializedName("body") var body: String? = "",
        @Expose @SerializedName("lang") var rawLanguage: String? = "",
        @Expose var identifier: String = ""
) : RealmObject(), Parcelable {

    /**
     * Built from target and targetId each time it is read, so target "poi" with targetId 12 gives
     * "cdv.poi.12". Two geofences with the same target and targetId get the same value whatever
     * their id is.
     */
    val androidId: String
        get() = "cdv.$target.$targetId"

    /**
     * Writes ten values in a fixed order that createFromParcel reads back one for one, so adding
     * or reordering a field means changing both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(target)
        out.writeInt(targetId)
        out.writeDouble(radius)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeString(title)
        out.writeString(body)
        out.writeString(rawLanguage)
        out.writeString(identifier)
    }

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<APIGeofence> = object : Parcelable.Creator<APIGeofence> {
            // A null string read for target or identifier becomes empty to fit their non-null
            // types, while title, body and rawLanguage stay nullable.
            override fun createFromParcel(parcel: Parcel): APIGeofence = APIGeofence(
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    parcel.readInt(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString() ?: ""
            )
            override fun newArray(size: Int): Array<APIGeofence?> = arrayOfNulls(size)
        }
    }
}

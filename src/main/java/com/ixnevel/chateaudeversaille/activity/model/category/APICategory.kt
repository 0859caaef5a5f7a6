/*
 * Holds one category as Gson decodes it from JSON, stores it in Realm and passes it between
 * Android components as a Parcelable. The serialized names map the JSON keys onto the Kotlin
 * fields. Every constructor parameter has a default, so Realm gets the no-argument constructor it
 * needs. writeToParcel and CREATOR.createFromParcel must keep the same layout: one int, then five
 * strings in declaration order. equals, hashCode and toString all cover the same six fields.
 */
package com.ixnevel.chateaudeversaille.activity.model.category

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class APICategory(
        @Expose
        @SerializedName("id")
        var id: Int = 0,

        @Expose
        @SerializedName("title")
        var title: String? = null,

        @Expose
        @SerializedName("marker_enabled")
        var annotationOnURLString: String? = null,

        @Expose
        @SerializedName("marker_disabled")
        var annotationOffURLString: String? = null,

        @Expose
        @SerializedName("picto_disabled")
        var pictoOffURLString: String? = null,

        @Expose
        @SerializedName("picto_enabled")
        var pictoOnURLString: String? = null
) : RealmObject(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<APICategory> = object : Parcelable.Creator<APICategory> {
            // Reads in exactly the order writeToParcel wrote: id, title, marker on, marker off,
            // picto off, picto on; swapping two reads raises no error but puts URLs into the wrong
            // fields.
            override fun createFromParcel(source: Parcel): APICategory = APICategory(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )

            override fun newArray(size: Int): Array<APICategory?> = arrayOfNulls(size)
        }
    }

    /**
     * Matches only an object of exactly the same runtime class whose six fields are all equal; two
     * null strings count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APICategory

        if (id != other.id) return false
        if (title != other.title) return false
        if (annotationOnURLString != other.annotationOnURLString) return false
        if (annotationOffURLString != other.annotationOffURLString) return false
        if (pictoOffURLString != other.pictoOffURLString) return false
        if (pictoOnURLString != other.pictoOnURLString) return false

        return true
    }

    /**
     * Folds each field into a running total with multiplier 31, a null string counting as 0; with
     * id 3 and every string null the result is 3 × 31^5 = 85887453.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (annotationOnURLString?.hashCode() ?: 0)
        result = 31 * result + (annotationOffURLString?.hashCode() ?: 0)
        result = 31 * result + (pictoOffURLString?.hashCode() ?: 0)
        result = 31 * result + (pictoOnURLString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
            "APICategory(id=$id, title=$title, annotationOnURLString=$annotationOnURLString, annotationOffURLString=$annotationOffURLString, pictoOffURLString=$pictoOffURLString, pictoOnURLString=$pictoOnURLString)"

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(annotationOnURLString)
        out.writeString(annotationOffURLString)
        out.writeString(pictoOffURLString)
        out.writeString(pictoOnURLString)
    }
}

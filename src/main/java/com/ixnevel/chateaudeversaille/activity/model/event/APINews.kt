/*
 * Holds one news item with its list of content blocks, which Gson fills from JSON, Realm stores
 * and Android components pass around as a Parcelable. Every parameter has a default, the list
 * included as an empty RealmList, which gives Realm its no-argument constructor. writeToParcel and
 * CREATOR.createFromParcel share a fixed layout: two ints, six strings, an int for the main flag,
 * then the content blocks through APIContentBlockRealmListParceler. equals, hashCode and toString
 * use all ten fields.
 */
package com.ixnevel.chateaudeversaille.activity.model.event

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlockRealmListParceler
import io.realm.RealmList
import io.realm.RealmObject
import app.parcel.write

open class APINews(

        @Expose
        @SerializedName("id")
        var id: Int = 0,

        @Expose
        @SerializedName("ordering")
        var order: Int = 0,

        @Expose
        @SerializedName("category")
        var category: String? = null,

        @Expose
        @SerializedName("chapo")
        var subtitle: String? = null,

        @Expose
        @SerializedName("title")
        var title: String? = null,

        @Expose
        @SerializedName("image")
        var imageURLString: String? = null,

        @Expose
        @SerializedName("description")
        var text: String? = null,

        @Expose
        @SerializedName("name")
        var name: String? = null,

        @Expose
        @SerializedName("main_news")
        var isMain: Boolean = false,

        @Expose
        @SerializedName("content_blocs")
        var contents: RealmList<APIContentBlock> = RealmList()
) : RealmObject(), Parcelable {

    /**
     * Two items match only when they have the same runtime class and equal values in all ten
     * fields, the content block list included.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APINews

        if (id != other.id) return false
        if (order != other.order) return false
        if (category != other.category) return false
        if (subtitle != other.subtitle) return false
        if (title != other.title) return false
        if (imageURLString != other.imageURLString) return false
        if (text != other.text) return false
        if (name != other.name) return false
        if (isMain != other.isMain) return false
        if (contents != other.contents) return false

        return true
    }

    /**
     * Folds the fields in declaration order with multiplier 31; order enters as a plain int,
     * isMain through Boolean.hashCode, and null strings as 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + order
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (imageURLString?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + isMain.hashCode()
        result = 31 * result + contents.hashCode()
        return result
    }

    override fun toString(): String =
            "APINews(id=$id, order=$order, category=$category, subtitle=$subtitle, title=$title, imageURLString=$imageURLString, text=$text, name=$name, isMain=$isMain, contents=$contents)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<APINews> = object : Parcelable.Creator<APINews> {
            // The reads mirror writeToParcel one for one. The first int is id and the second is
            // order, so swapping them fails silently and mixes up the two values. The ninth read
            // turns any nonzero int into true for isMain, and the content blocks are read last.
            override fun createFromParcel(source: Parcel): APINews = APINews(
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    APIContentBlockRealmListParceler.create(source)
            )

            override fun newArray(size: Int): Array<APINews?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(order)
        out.writeString(category)
        out.writeString(subtitle)
        out.writeString(title)
        out.writeString(imageURLString)
        out.writeString(text)
        out.writeString(name)
        // Stored as 1 or 0 so that the readInt() != 0 test in createFromParcel gives the same flag
        // back.
        out.writeInt(if (isMain) 1 else 0)
        // Written last, so the parceler's data follows the flag int; createFromParcel calls
        // APIContentBlockRealmListParceler.create as its final read to match.
        APIContentBlockRealmListParceler.write(contents, out, flags)
    }
}

/*
 * Models one content block of a news item or page, which Gson fills from JSON, Realm stores and
 * Parcelable carries between Android components. News and pages hold blocks in their contents
 * lists, and Realm reflects those links back into the news and pages fields that orphans checks.
 * rawType keeps the server string, and type() turns it into an APIContentBlockType.
 */
package com.ixnevel.chateaudeversaille.activity.model.sysappspages

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.event.APINews
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects

/**
 * The JSON keys description and picture map to text and imageURLString. All six fields are
 * nullable strings, and only rawType feeds type().
 */
open class APIContentBlock
(@Expose @SerializedName("type") open var rawType: String? = null,
 @Expose @SerializedName("description") open var text: String? = null,
 @Expose @SerializedName("video") open var videoId: String? = null,
 @Expose @SerializedName("credit") open var imageCredit: String? = null,
 @Expose @SerializedName("picture") open var imageURLString: String? = null,
 @Expose @SerializedName("url") open var linkURLString: String? = null
) : RealmObject(), Parcelable {

    // Realm backlinks to each APINews or APIPage whose contents list holds this block. They are
    // not parcelled.
    @LinkingObjects("contents")
    val news : RealmResults<APINews>? = null

    @LinkingObjects("contents")
    val pages : RealmResults<APIPage>? = null

    // A null rawType becomes the empty string, which matches no enum value, so type() returns null
    // in that case and for unknown strings such as "quote".
    fun type() = APIContentBlockType.from(rawType ?: "")

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<APIContentBlock> = object : Parcelable.Creator<APIContentBlock> {
            // Reads the six strings in the order writeToParcel writes them: rawType, text,
            // videoId, imageCredit, imageURLString, linkURLString.
            override fun createFromParcel(source: Parcel) = APIContentBlock(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )

            override fun newArray(size: Int): Array<APIContentBlock?> = arrayOfNulls(size)
        }

        // Blocks linked to no news and no page
        fun orphans(realm: Realm): RealmResults<APIContentBlock> {
            // Field names are plain strings, so renaming news or pages breaks this query. Both
            // conditions must hold: a block still used by news or by pages stays.
            return realm.where(APIContentBlock::class.java).isEmpty("news").isEmpty("pages").findAll()
        }
    }

    // Compares all six stored fields. Unlike APIPromoBlock, nothing is skipped, and backlinks play
    // no part.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIContentBlock

        if (rawType != other.rawType) return false
        if (text != other.text) return false
        if (videoId != other.videoId) return false
        if (imageCredit != other.imageCredit) return false
        if (imageURLString != other.imageURLString) return false
        if (linkURLString != other.linkURLString) return false

        return true
    }

    // Combines the same six fields that equals compares.
    override fun hashCode(): Int {
        var result = rawType?.hashCode() ?: 0
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (videoId?.hashCode() ?: 0)
        result = 31 * result + (imageCredit?.hashCode() ?: 0)
        result = 31 * result + (imageURLString?.hashCode() ?: 0)
        result = 31 * result + (linkURLString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "APIContentBlock(rawType=$rawType, text=$text, videoId=$videoId, imageCredit=$imageCredit, imageURLString=$imageURLString, linkURLString=$linkURLString)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(rawType)
        writeString(text)
        writeString(videoId)
        writeString(imageCredit)
        writeString(imageURLString)
        writeString(linkURLString)
    }
}

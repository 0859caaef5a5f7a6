/*
 * Models a media entry with title, texts, image, audio, video id and link, which Gson fills from
 * JSON and Realm stores. A Realm backlink ties each media to the APIBonus objects that list it
 * under medias, and orphans queries for media that no bonus refers to. Instances are Parcelables,
 * written and read as thirteen values in one fixed order. Equality and hashing use only a subset
 * of the fields.
 */
package com.ixnevel.chateaudeversaille.activity.model.access

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.poi.APIBonus
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects

open class APIMedia(
    @Expose @SerializedName("id") open var id: Int = 0,
    @Expose @SerializedName("ordering") open var order: Int = 0,
    @Expose @SerializedName("title") open var title: String? = null,
    @Expose @SerializedName("chapo") open var subtitle: String? = null,
    @Expose @SerializedName("description") open var text: String? = null,
    @Expose @SerializedName("image_file") open var imageURLString: String? = null,
    @Expose @SerializedName("credit") open var imageCredit: String? = null,
    @Expose @SerializedName("image_size") open var imageSize: Long = 0,
    @Expose @SerializedName("media_file") open var audioURLString: String? = null,
    @Expose @SerializedName("media_size") open var audioSize: Long = 0,
    @Expose @SerializedName("language") open var rawAudioLanguage: String? = null,
    @Expose @SerializedName("video") open var videoId: String? = null,
    @Expose @SerializedName("url") open var linkURLString: String? = null
) : RealmObject(), Parcelable {

    // Relationship
    @LinkingObjects("medias")
    val bonuses: RealmResults<APIBonus>? = null

    // Equals
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIMedia

        // Compares id, order and eight string fields. imageSize, audioSize and rawAudioLanguage
        // play no part, so two media that differ only there are equal.
        if (id != other.id) return false
        if (order != other.order) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (text != other.text) return false
        if (imageURLString != other.imageURLString) return false
        if (imageCredit != other.imageCredit) return false
        if (audioURLString != other.audioURLString) return false
        if (videoId != other.videoId) return false
        if (linkURLString != other.linkURLString) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds in the same ten fields that equals compares, multiplying by 31 at each step, so
        // equal media always hash alike; a null string adds 0.
        var result = id
        result = 31 * result + order
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (imageURLString?.hashCode() ?: 0)
        result = 31 * result + (imageCredit?.hashCode() ?: 0)
        result = 31 * result + (audioURLString?.hashCode() ?: 0)
        result = 31 * result + (videoId?.hashCode() ?: 0)
        result = 31 * result + (linkURLString?.hashCode() ?: 0)
        return result
    }

    // Debug
    override fun toString(): String {
        return "APIMedia(id=$id, order=$order, title=$title, subtitle=$subtitle, text=$text, " +
                "imageURLString=$imageURLString, imageCredit=$imageCredit, audioURLString=$audioURLString, " +
                "videoId=$videoId, linkURLString=$linkURLString)"
    }

    companion object {
        fun orphans(realm: Realm): RealmResults<APIMedia> {
            // Matches media whose bonuses backlink is empty, that is, media that no APIBonus lists
            // under medias.
            return realm.where(APIMedia::class.java).isEmpty("bonuses").findAll()
        }

        @JvmField val CREATOR: Parcelable.Creator<APIMedia> = object : Parcelable.Creator<APIMedia> {
            override fun createFromParcel(parcel: Parcel): APIMedia {
                // Arguments are read by position, so their types and order must match
                // writeToParcel exactly: two ints, five strings, a long, a string, a long, then
                // three strings. A mismatch shifts every later value.
                return APIMedia(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Creates the empty typed array that Android asks for when unparceling arrays of
            // media.
            override fun newArray(size: Int) = arrayOfNulls<APIMedia>(size)
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(order)
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(text)
        out.writeString(imageURLString)
        out.writeString(imageCredit)
        out.writeLong(imageSize)
        out.writeString(audioURLString)
        out.writeLong(audioSize)
        out.writeString(rawAudioLanguage)
        out.writeString(videoId)
        out.writeString(linkURLString)
    }
}

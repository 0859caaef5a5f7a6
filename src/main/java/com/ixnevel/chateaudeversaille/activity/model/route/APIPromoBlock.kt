/*
 * Models a promotional block that Gson reads from JSON through its Expose and SerializedName keys,
 * that Realm stores, and that moves between Android components as a Parcelable. Places and routes
 * hold blocks in their promos lists, and Realm resolves those links back into the places and
 * routes fields. writeToParcel and CREATOR must handle the same eight fields in the same order.
 * orphans finds blocks that nothing references any more.
 */
package com.ixnevel.chateaudeversaille.activity.model.route

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects

/**
 * The JSON key description maps to actionTitle and ordering maps to order. Every constructor
 * parameter has a default, so an instance can be built with no arguments.
 */
open class APIPromoBlock
(@Expose @SerializedName("id") open var id: Int = 0,
 @Expose @SerializedName("title") open var title : String? = null,
 @Expose @SerializedName("description") open var actionTitle : String? = null,
 @Expose @SerializedName("url") open var actionURLString : String? = null,
 @Expose @SerializedName("credit") open var imageCredit : String? = null,
 @Expose @SerializedName("ordering") open var order: Int = 0,
 @Expose @SerializedName("image_file") open var imageURLString : String? = null,
 @Expose @SerializedName("image_size") open var imageSize: Long = 0): RealmObject(), Parcelable {

    // Read-only backlinks that Realm fills with each APIPlace whose promos list holds this block.
    // They are not parcelled, so a block rebuilt from a parcel carries none.
    @LinkingObjects("promos")
    val places : RealmResults<APIPlace>? = null

    // The same backlink for APIRoute, checked by orphans together with places.
    @LinkingObjects("promos")
    val routes : RealmResults<APIRoute>? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<APIPromoBlock> = object : Parcelable.Creator<APIPromoBlock> {
            // Reads values in exactly the order writeToParcel writes them: id, title, actionTitle,
            // actionURLString, imageCredit, order, imageURLString, imageSize. Any mismatch shifts
            // values into the wrong fields.
            override fun createFromParcel(source: Parcel) = APIPromoBlock(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readLong()
            )

            override fun newArray(size: Int): Array<APIPromoBlock?> = arrayOfNulls(size)
        }

        // Blocks linked to no route and no place
        fun orphans(realm: Realm): RealmResults<APIPromoBlock> {
            // Field names are plain strings, so renaming routes or places silently breaks this
            // query. Both conditions must hold: a block still used by routes or by places stays.
            return realm.where(APIPromoBlock::class.java).isEmpty("routes").isEmpty("places").findAll()
        }
    }

    // Equality ignores id and imageSize, so blocks with ids 1 and 2 but the same six other values
    // compare equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIPromoBlock

        if (title != other.title) return false
        if (actionTitle != other.actionTitle) return false
        if (actionURLString != other.actionURLString) return false
        if (imageCredit != other.imageCredit) return false
        if (order != other.order) return false
        if (imageURLString != other.imageURLString) return false

        return true
    }

    // Hashes the same six fields that equals compares, so equal blocks get equal hashes.
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (actionTitle?.hashCode() ?: 0)
        result = 31 * result + (actionURLString?.hashCode() ?: 0)
        result = 31 * result + (imageCredit?.hashCode() ?: 0)
        result = 31 * result + order
        result = 31 * result + (imageURLString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "APIPromoBlock(title=$title, actionTitle=$actionTitle, actionURLString=$actionURLString, imageCredit=$imageCredit, order=$order, imageURLString=$imageURLString)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(actionTitle)
        writeString(actionURLString)
        writeString(imageCredit)
        writeInt(order)
        writeString(imageURLString)
        writeLong(imageSize)
    }
}

/*
 * Models an access entry from the API that is stored in Realm, passed between Android components
 * as a Parcelable and linked to an APIGroup. Gson fills the fields from JSON, including the raw
 * group id; resolveRelationships then turns that id into a Realm group reference and upserts the
 * entry by its primary key id. The parcel constructor must read values in the same order and
 * encoding that writeToParcel writes them, including the presence flag before groupId and the
 * links list at the end.
 */
package com.ixnevel.chateaudeversaille.activity.model.access

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so a no-argument constructor exists, which Realm needs to create
 * its model objects.
 */
open class APIAccess(title: String? = null, subtitle:String?=null, text:String?=null,
                id:Int=0, @SerializedName("image") @Expose open var imageURLString:String?=null,
                @SerializedName("ordering") @Expose open var order:Int=0,
                @SerializedName("group") @Expose open var groupId:Int?=0,
                group: APIGroup?=null, links: RealmList<APIAccessLink> = RealmList()):
    RealmObject(), Parcelable,
    SyncResolvable {


    @SerializedName("title")
    @Expose
    open var title: String? = title

    @SerializedName("chapo")
    @Expose
    open var subtitle:String? = subtitle

    @SerializedName("description")
    @Expose
    open var text:String? = text

    @SerializedName("id")
    @Expose
    @PrimaryKey
    open var id:Int = id

    @SerializedName("links")
    @Expose
    open var links:RealmList<APIAccessLink> = links

    /**
     * Not mapped by Gson; it keeps the given value until resolveRelationships looks it up from
     * groupId.
     */
    open var group:APIGroup? = group

    /**
     * groupId is preceded by a flag: 0 means null and nothing more is read for it, otherwise the
     * next int is the id.
     */
    protected constructor(parcel: Parcel ) : this(
        title=parcel.readString(),
        subtitle = parcel.readString(),
        text=parcel.readString(),
        id=parcel.readInt(),
        imageURLString = parcel.readString(),
        order = parcel.readInt(),
        groupId=if(parcel.readInt()==0) null else parcel.readInt(),
        group=parcel.readParcelable(APIAccess::class.java.classLoader),
        links=APIAccessLinkRealmListParceler.create(parcel))

    override fun resolveRelationships(realm: Realm) {
        // findFirst returns null when no group has that id, so a groupId without a stored group
        // leaves group null.
        this.group = if(this.groupId!=null){
            realm.where(APIGroup::class.java).equalTo("id",this.groupId!!).findFirst()
        }else{
            null
        }

        // copyToRealmOrUpdate inserts this entry, or overwrites the stored one with the same id,
        // together with its links and its resolved group.
        realm.copyToRealmOrUpdate(this)

    }

    override fun toString(): String {
        return "APIAccess(title=$title, subtitle=$subtitle, text=$text, id=$id, imageURLString=$imageURLString, order=$order, groupId=$groupId, links=$links, group=$group)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIAccess

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (text != other.text) return false
        if (id != other.id) return false
        if (imageURLString != other.imageURLString) return false
        if (order != other.order) return false
        if (groupId != other.groupId) return false
        if (links != other.links) return false
        if (group != other.group) return false

        return true
    }

    /**
     * Uses every field that equals compares, so equal entries hash alike; a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + id
        result = 31 * result + (imageURLString?.hashCode() ?: 0)
        result = 31 * result + order
        result = 31 * result + (groupId ?: 0)
        result = 31 * result + links.hashCode()
        result = 31 * result + (group?.hashCode() ?: 0)
        return result
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(text)
        out.writeInt(id)
        out.writeString(imageURLString)
        out.writeInt(order)
        // The else branch writes the flag 1 before yielding the id. For example, groupId 7 writes
        // 1 then 7, while null writes only 0, which matches the parcel constructor.
        out.writeInt(if(groupId==null){
            0
        }else{
            out.writeInt(1)
            groupId!!
        })
        out.writeParcelable(group,flags)
        // Links are written last, after group, through the same parceler that the parcel
        // constructor uses to read them.
        with(APIAccessLinkRealmListParceler) { links.write(out, flags) }
    }

    companion object CREATOR : Parcelable.Creator<APIAccess> {
        override fun createFromParcel(parcel: Parcel): APIAccess {
            return APIAccess(parcel)
        }

        override fun newArray(size: Int): Array<APIAccess?> {
            return arrayOfNulls(size)
        }
    }


}

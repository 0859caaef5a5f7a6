/*
 * Describes a group of places tied to one area. The JSON supplies only the area id and the place
 * ids, and resolveRelationships turns those ids into Realm objects before saving the group. The
 * Parcelable methods carry both the raw ids and the resolved objects, with the places handled by
 * APIPlaceRealmListParceler. titleNormalized is filled neither from JSON nor from a parcel.
 */
package com.ixnevel.chateaudeversaille.activity.model.group

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlaceRealmListParceler
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import app.parcel.write

open class APIGroup(
        @Expose @SerializedName("id") open var id: Int = 0,
        @Expose @SerializedName("title") open var title: String? = null,
        @Expose @SerializedName("description") open var text: String? = null,
        @Expose @SerializedName("zone") open var areaId: Int = 0,
        open var area: APIArea? = null,
        @Expose @SerializedName("point_of_interests") open var placeIds: List<Int> = ArrayList(),
        open var places: RealmList<APIPlace> = RealmList()
) : RealmObject(), Parcelable, SyncResolvable {

    // Added managed data
    open var titleNormalized: String? = null

    /**
     * Looks up the area by areaId and leaves area null if nothing matches. It then rebuilds places
     * from placeIds, dropping ids with no stored place, so places can end up shorter than
     * placeIds. Finally it saves this object with copyToRealmOrUpdate, which Realm allows only
     * inside a write transaction.
     */
    override fun resolveRelationships(realm: Realm) {
        // Area
        area = realm.where(APIArea::class.java).equalTo("id", areaId).findFirst()

        // POIs
        places.clear()
        // The list is cleared first so that calling this again does not append a second copy of
        // every place; a duplicated id still yields a duplicated entry.
        placeIds.mapNotNullTo(places) { pid ->
            realm.where(APIPlace::class.java).equalTo("id", pid).findFirst()
        }

        realm.copyToRealmOrUpdate(this)
    }

    private fun resetPois(){
        places = RealmList()
    }

    /**
     * When places is empty it is swapped for a new unmanaged RealmList before the add; otherwise
     * the place is appended to the current list.
     */
    fun addPois(APIPlace: APIPlace){
        if (places.count() == 0)
            resetPois()
        places.add(APIPlace)
    }

    /**
     * placeIds goes out as a count followed by that many ints, and createFromParcel relies on that
     * layout. titleNormalized is not written, so it comes back null after a parcel round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(text)
        out.writeInt(areaId)
        out.writeParcelable(area, flags)
        out.writeInt(placeIds.size)
        placeIds.forEach { out.writeInt(it) }
        APIPlaceRealmListParceler.write(places, out, flags)
    }

    override fun describeContents() = 0

    /**
     * Requires the exact same runtime class and compares every field, including area, places and
     * titleNormalized. A group that has been resolved therefore differs from the same group before
     * resolution.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIGroup

        if (id != other.id) return false
        if (title != other.title) return false
        if (text != other.text) return false
        if (areaId != other.areaId) return false
        if (area != other.area) return false
        if (placeIds != other.placeIds) return false
        if (places != other.places) return false
        if (titleNormalized != other.titleNormalized) return false

        return true
    }

    /**
     * Mixes the same fields that equals compares, multiplying by 31 at each step, so equal groups
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + areaId
        result = 31 * result + (area?.hashCode() ?: 0)
        result = 31 * result + placeIds.hashCode()
        result = 31 * result + places.hashCode()
        result = 31 * result + (titleNormalized?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "APIGroup(id=$id, title=$title, text=$text, areaId=$areaId, area=$area, placeIds=$placeIds, places=$places, titleNormalized=$titleNormalized)"
    }

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<APIGroup> = object : Parcelable.Creator<APIGroup> {
            // Reads the values in the order writeToParcel wrote them. For placeIds, the ints 2, 5,
            // 9 read as a count of 2 followed by the list [5, 9].
            override fun createFromParcel(parcel: Parcel): APIGroup = APIGroup(
                    id = parcel.readInt(),
                    title = parcel.readString(),
                    text = parcel.readString(),
                    areaId = parcel.readInt(),
                    area = parcel.readParcelable(APIGroup::class.java.classLoader),
                    placeIds = mutableListOf<Int>().apply { repeat(parcel.readInt()){it -> add(parcel.readInt())}},
                    places = APIPlaceRealmListParceler.create(parcel)
            )
            override fun newArray(size: Int): Array<APIGroup?> = arrayOfNulls(size)
        }
    }
}

/*
 * Models a point of interest that Gson fills from JSON, Realm stores and Android can pass through
 * a Parcel. The area and category arrive only as ids that Realm does not store.
 * resolveRelationships turns those ids into linked objects and saves the place. It must therefore
 * run after parsing and before area or category are read. Places sort by the in-memory distance
 * field.
 */
package com.ixnevel.chateaudeversaille.activity.model.poi

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlockRealmListParceler
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.RealmClass

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@RealmClass
@Parcelize
open class APIPlace(@SerializedName("id") @Expose open var id: Int=0,
               @SerializedName("zone") @Expose @Ignore open var areaId: Int?=null,
               @SerializedName("category") @Expose @Ignore open var categoryId: Int?=null,
               @SerializedName("number") @Expose open var number: Int=0,
               @SerializedName("title") @Expose open var title: String?=null,
               open var titleNormalized: String?=null,
               @SerializedName("description") @Expose open var text: String?=null,
               @SerializedName("alert_message") @Expose open var alert: String?=null,
               @SerializedName("website_url") @Expose open var websiteURLString: String?=null,
               @SerializedName("latitude") @Expose open var latitude: Double=0.0,
               @SerializedName("longitude") @Expose open var longitude: Double=0.0,
               @SerializedName("map_layer") @Expose open var rawMapLayer: String="",
               @SerializedName("image_file") @Expose open var imageURLString: String?=null,
               @SerializedName("image_size") @Expose open var imageSize: Long=0,
               @SerializedName("credit") @Expose open var imageCredit: String?=null,
               @SerializedName("audio_file") @Expose open var audioURLString: String?=null,
               @SerializedName("audio_size") @Expose open var audioSize: Long=0,
               @SerializedName("audio_transcription") @Expose open var audioTranscription: String?=null,
               @SerializedName("audio_language") @Expose open var rawAudioLanguage: String?=null,
               @SerializedName("blocs_promos") @Expose @TypeParceler<RealmList<APIPromoBlock>, APIPromoBlockRealmListParceler>() open var promos: RealmList<APIPromoBlock> = RealmList(),
               @SerializedName("station_medias") @Expose @TypeParceler<RealmList<APIBonus>, APIBonusRealmListParceler>() open var bonus: RealmList<APIBonus> = RealmList(),
               @SerializedName("links") @Expose @TypeParceler<RealmList<APIPlaceLink>, APIPlaceLinkRealmListParceler>() open var links: RealmList<APIPlaceLink> = RealmList(),
               open var homeIndex: Int=-1,
               @SerializedName("links_title") @Expose open var linksTitle: String?=null,
               open var area: APIArea?=null,
               open var category: APICategory?=null,
               @Ignore open var distance: Int=0):
        RealmModel, Parcelable, Comparable<APIPlace>, SyncResolvable {

    // Derives the layer from rawMapLayer on every call instead of storing it, and the result is
    // nullable.
    fun mapLayer(): APIMapLayer? {
        return APIMapLayer.from(rawMapLayer)
    }

    // Sorts by ascending distance, so a place at 120 comes before one at 300, and equal distances
    // compare as 0.
    override fun compareTo(other: APIPlace): Int {
        return when
        {
            this.distance < other.distance -> -1
            this.distance == other.distance -> 0
            else -> 1
        }
    }

    // Looks up the area and category by their ids, then stores this place
    override fun resolveRelationships(realm: Realm) {
        // A null areaId clears area instead of keeping an old link. The cast selects Realm's
        // nullable Integer overload of equalTo, and findFirst yields null when no area has that
        // id.
        this.area = if (this.areaId != null)
            realm.where(APIArea::class.java)
                    .equalTo("id", this.areaId as Int?)
                    .findFirst()
        else null

        // Same lookup for category, so an unknown categoryId also leaves category null.
        this.category = if (this.categoryId != null)
            realm.where(APICategory::class.java)
                    .equalTo("id", this.categoryId as Int?)
                    .findFirst()
        else null

        // Runs after both links are set, so the saved copy includes them. Realm requires this call
        // to happen inside a write transaction.
        realm.copyToRealmOrUpdate(this)
    }

    companion object {
        /**
         * Log tag equal to the class's simple name.
         */
        val TAG: String = APIPlace::class.java.simpleName
    }
}

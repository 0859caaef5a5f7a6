package com.ixnevel.chateaudeversaille.activity.model.poi

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.access.APIMediaRealmListParceler
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * Extra media of a station (JSON list "station_medias" of a place), grouped by type: "text",
 * "audio", "video", "image" or "link".
 */
@Parcelize
open class APIBonus(
    @Expose @SerializedName("id") open var id: Int = 0,
    @Expose @SerializedName("type") open var rawType: String? = null,
    @Expose @SerializedName("medias") @TypeParceler<RealmList<APIMedia>, APIMediaRealmListParceler>()
    open var medias: RealmList<APIMedia> = RealmList()
) : RealmObject(), Parcelable {

    // Places holding this bonus; not parceled.
    @IgnoredOnParcel
    @LinkingObjects("bonus")
    val places: RealmResults<APIPlace>? = null

    companion object {
        // Bonuses no place holds any more
        fun orphans(realm: Realm): RealmResults<APIBonus> {
            return realm.where(APIBonus::class.java).isEmpty("places").findAll()
        }
    }
}

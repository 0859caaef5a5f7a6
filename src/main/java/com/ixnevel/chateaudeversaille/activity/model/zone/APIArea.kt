package com.ixnevel.chateaudeversaille.activity.model.zone

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import kotlinx.parcelize.Parcelize

/**
 * A zone of the estate (JSON list "zones"); places, routes and groups link to it by id. heading
 * is the map bearing used when the zone is shown.
 */
@Parcelize
open class APIArea(
    @Expose @SerializedName("id") open var id: Int = 0,
    @Expose @SerializedName("ordering") open var order: Int = 0,
    @Expose @SerializedName("title") open var title: String? = null,
    @Expose @SerializedName("heading") open var heading: Double = 0.0
) : RealmObject(), Parcelable

/*
 * Holds one link of a place, read by Gson from the url, description and ordering keys, stored by
 * Realm in APIPlace.links and passable through a Parcel.
 */
package com.ixnevel.chateaudeversaille.activity.model.poi

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmModel
import io.realm.annotations.RealmClass

import kotlinx.parcelize.Parcelize

@RealmClass
@Parcelize
open class APIPlaceLink(@SerializedName("url") @Expose open var urlString: String?=null,
                   @SerializedName("description") @Expose open var title: String?=null,
                   @SerializedName("ordering") @Expose open var order: Int=0): RealmModel, Parcelable

/*
 * Describes one optional event within a day: whether it occurs, and its start and end hours as
 * strings. Gson fills it from the keys occurs, start_hour and end_hour. Like the other schedule
 * types, it parcels only a marker, and CREATOR returns a fresh instance with occurs false and
 * empty hours.
 */
package com.ixnevel.chateaudeversaille.activity.model.apischedule

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class SpecialEvent : Parcelable {

    /**
     * False by default, so an event missing from a day's JSON reads as not occurring.
     */
    @SerializedName("occurs") @Expose var occurs: Boolean = false
    @SerializedName("start_hour") @Expose var startHour: String = ""
    @SerializedName("end_hour") @Expose var endHour: String = ""

    override fun toString(): String {
        return Gson().toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {

        @JvmField
        final val CREATOR = object : Parcelable.Creator<SpecialEvent> {
            override fun createFromParcel(`in`: Parcel): SpecialEvent {
                `in`.readInt()
                return SpecialEvent()
            }

            override fun newArray(size: Int): Array<SpecialEvent?> {
                return arrayOfNulls(size)
            }
        }

    }
}

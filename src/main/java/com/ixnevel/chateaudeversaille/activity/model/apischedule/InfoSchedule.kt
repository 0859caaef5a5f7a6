/*
 * Wraps the schedule for one id as a list of daily Schedule entries, filled by Gson from the JSON
 * keys id and dates. Its parcel form carries only a constant marker, so a copy read back through
 * CREATOR has an empty id and an empty dates list.
 */
package com.ixnevel.chateaudeversaille.activity.model.apischedule

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class InfoSchedule : Parcelable {

    @SerializedName("id") @Expose var id: String = ""
    @SerializedName("dates") @Expose var dates: ArrayList<Schedule> = ArrayList()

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
        final val CREATOR = object : Parcelable.Creator<InfoSchedule> {
            override fun createFromParcel(`in`: Parcel): InfoSchedule {
                // Consumes the marker written by writeToParcel so that reads and writes stay
                // balanced.
                `in`.readInt()
                return InfoSchedule()
            }

            override fun newArray(size: Int): Array<InfoSchedule?> {
                return arrayOfNulls(size)
            }
        }

    }
}

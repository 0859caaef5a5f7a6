/*
 * Describes one day from the schedule API: the date, whether the site is closed, opening hours,
 * attendance, last admission and three special events, each a SpecialEvent. Gson fills it from the
 * snake_case JSON keys, and toString serializes it back to JSON with the nested events included.
 * As with InfoSchedule, the parcel form is only a marker, so CREATOR returns nothing but default
 * values.
 */
package com.ixnevel.chateaudeversaille.activity.model.apischedule

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Schedule : Parcelable {

    @SerializedName("date") @Expose var date: String = ""
    /**
     * Defaults to true, so a day whose JSON lacks the closed key stays marked closed.
     */
    @SerializedName("closed") @Expose var closed: Boolean = true
    @SerializedName("start_hour") @Expose var startHour: String = ""
    @SerializedName("end_hour") @Expose var endHour: String = ""
    @SerializedName("attendance") @Expose var attendance: String = ""
    @SerializedName("last_admission") @Expose var lastAdmission: String = ""

    @SerializedName("jardins_musicaux") @Expose var jardinsMusicaux: SpecialEvent = SpecialEvent()
    @SerializedName("grandes_eaux_musicales") @Expose var grandesEauxMusicales: SpecialEvent = SpecialEvent()
    @SerializedName("grandes_eaux_nocturnes") @Expose var grandesEauxNocturnes: SpecialEvent = SpecialEvent()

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
        final val CREATOR = object : Parcelable.Creator<Schedule> {
            override fun createFromParcel(`in`: Parcel): Schedule {
                `in`.readInt()
                return Schedule()
            }

            override fun newArray(size: Int): Array<Schedule?> {
                return arrayOfNulls(size)
            }
        }

    }
}

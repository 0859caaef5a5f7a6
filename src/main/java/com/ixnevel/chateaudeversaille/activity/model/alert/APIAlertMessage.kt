/*
 * Holds one alert as received from the API, stored through Realm and handed between Android
 * components as a Parcelable. Gson fills the seven fields from the JSON keys named in the
 * annotations. isToday checks the start date against the current day. equals, hashCode and
 * toString all cover the same seven fields. writeToParcel and the companion CREATOR must keep one
 * field order so that a parcelled alert reads back whole.
 */
package com.ixnevel.chateaudeversaille.activity.model.alert

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.text.ParseException
import java.util.Calendar
import java.util.Date

open class APIAlertMessage(
    @SerializedName("id") @Expose open var id: Int = 0,
    @SerializedName("title") @Expose open var title: String? = null,
    @SerializedName("content") @Expose open var text: String? = null,
    @SerializedName("alert_date") @Expose open var beginDate: Date? = null,
    @SerializedName("alert_date_end") @Expose open var endDate: Date? = null,
    @SerializedName("url") @Expose open var linkURLString: String? = null,
    @SerializedName("target") @Expose open var rawTarget: String? = null
) : RealmObject(), Parcelable {

    /**
     * True only when beginDate falls on the same calendar day as now, judged by year and day of
     * year in the default time zone. A null beginDate gives false, and endDate plays no part.
     */
    val isToday: Boolean
        get() {
            val today = Calendar.getInstance()

            var alertCalendar: Calendar? = null

            if (beginDate != null) {
                try {
                    alertCalendar = Calendar.getInstance()
                    alertCalendar.time = beginDate
                    // Both year and day of year must match, so day 45 of one year against day 45
                    // of the next gives false.
                    return today.get(Calendar.YEAR) == alertCalendar.get(Calendar.YEAR) &&
                        today.get(Calendar.DAY_OF_YEAR) == alertCalendar.get(Calendar.DAY_OF_YEAR)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }

            return false
        }

    /**
     * Two alerts are equal only when they are the same class and all seven fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as APIAlertMessage
        if (id != other.id) return false
        if (title != other.title) return false
        if (text != other.text) return false
        if (beginDate != other.beginDate) return false
        if (endDate != other.endDate) return false
        if (linkURLString != other.linkURLString) return false
        if (rawTarget != other.rawTarget) return false
        return true
    }

    /**
     * Folds the fields in declaration order with multiplier 31, with nulls counting as 0, and lets
     * Int overflow wrap. For example, id 3 with every other field null gives 2662511043, which
     * wraps to -1632456253.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (beginDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (linkURLString?.hashCode() ?: 0)
        result = 31 * result + (rawTarget?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "APIAlertMessage(id=$id, title=$title, text=$text, beginDate=$beginDate, endDate=$endDate, linkURLString=$linkURLString, rawTarget=$rawTarget)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is id, title, text, beginDate, endDate, linkURLString, rawTarget, with the two
     * dates written as Serializable.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(text)
        out.writeSerializable(beginDate)
        out.writeSerializable(endDate)
        out.writeString(linkURLString)
        out.writeString(rawTarget)
    }

    companion object {
        private const val ALERT_DATE_FORMAT = "yyyy-MM-dd"

        @JvmField
        val CREATOR: Parcelable.Creator<APIAlertMessage> = object : Parcelable.Creator<APIAlertMessage> {
            override fun createFromParcel(`in`: Parcel): APIAlertMessage {
                // Reads in exactly the order writeToParcel wrote. Changing one side without the
                // other shifts every later value.
                return APIAlertMessage(`in`.readInt(), `in`.readString(), `in`.readString(),
                    `in`.readSerializable() as Date?, `in`.readSerializable() as Date?, `in`.readString(),
                    `in`.readString())
            }

            override fun newArray(size: Int): Array<APIAlertMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}

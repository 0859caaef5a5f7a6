/*
 * Wraps an APIArea with an optional sub-zone title and two flags, and makes the bundle Parcelable
 * so Android can pass it between components. The heading and display title come from the area
 * unless the flag or the sub-title overrides them. writeToParcel and createFromParcel must read
 * and write the fields in the same order.
 */
package com.ixnevel.chateaudeversaille.activity.adapters

import android.os.Parcel
import android.os.Parcelable
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea

class SearchZoneItem(val apiArea: APIArea, val subZoneTitle: String?, val isClickable: Boolean, private val changeOrientation: Boolean) : Parcelable {
    /**
     * With changeOrientation false, the heading is 0.0 whatever the area holds; with it true, the
     * area's own heading is returned unchanged.
     */
    val heading: Double get() {
        return if (!changeOrientation) 0.0 else apiArea.heading
    }

    val displayTitle get() = subZoneTitle ?: apiArea.title

    /**
     * An empty subZoneTitle counts as absent here, but displayTitle still shows it instead of
     * the area title.
     */
    fun hasSubZoneTitle() = !subZoneTitle.isNullOrEmpty()

    override fun describeContents(): Int = 0

    /**
     * The field order here must match the reads in createFromParcel. Booleans are stored as the
     * ints 1 or 0.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeParcelable(apiArea, i)
        out.writeString(subZoneTitle)
        out.writeInt(if (isClickable) 1 else 0)
        out.writeInt(if (changeOrientation) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SearchZoneItem> = ParcelCreator()

        private class ParcelCreator : Parcelable.Creator<SearchZoneItem> {
            override fun createFromParcel(parcel: Parcel): SearchZoneItem {
                // The !! throws if the parcel holds a null area. Any non-zero int reads back as
                // true.
                return SearchZoneItem(parcel.readParcelable(SearchZoneItem::class.java.classLoader)!!,
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int) = arrayOfNulls<SearchZoneItem>(size)
        }
    }
}

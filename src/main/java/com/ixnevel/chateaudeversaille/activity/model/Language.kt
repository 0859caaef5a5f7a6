/*
 * Describes a selectable app language by its locale code, two resource ids and two built-in flags,
 * and lets it travel through Android Parcels. Equality and hashing use all five fields, and the
 * parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.ixnevel.chateaudeversaille.activity.model

import android.os.Parcel
import android.os.Parcelable

class Language(val locale: String, val resId: Int, val translatedResId: Int, val builtInDb: Boolean, val builtInAppartement: Boolean):
    Parcelable {
    /**
     * A null locale in the parcel is replaced by an empty string. Booleans come back from ints: a
     * written true is 1, and 1 == 1 restores true, while any other int reads as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() == 1,
        parcel.readInt() == 1
    )

    override fun equals(other: Any?): Boolean {
        return if (other !is Language) {
            false
        } else this.resId == other.resId && this.translatedResId == other.translatedResId
                && this.locale == other.locale && this.builtInDb == other.builtInDb && this.builtInAppartement == other.builtInAppartement
    }

    /**
     * Combines the same fields that equals compares, so equal languages hash alike.
     */
    override fun hashCode(): Int {
        var result = locale.hashCode()
        result = 31 * result + resId
        result = 31 * result + translatedResId
        result = 31 * result + builtInDb.hashCode()
        result = 31 * result + builtInAppartement.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locale)
        parcel.writeInt(resId)
        parcel.writeInt(translatedResId)
        parcel.writeInt(if (builtInDb) 1 else 0)
        parcel.writeInt(if (builtInAppartement) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel): Language {
            return Language(parcel)
        }

        override fun newArray(size: Int): Array<Language?> {
            return arrayOfNulls(size)
        }
    }


}

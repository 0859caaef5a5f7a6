/*
 * A single FAQ entry holding a question, an answer and an optional link title and URL. Realm
 * persists it, Gson maps its exposed fields from JSON, and it can be passed as a Parcelable. Realm
 * derives its categories from every APIFaqCategory whose entries list contains it, and orphans
 * uses that back-link to find entries no category references.
 */
package com.ixnevel.chateaudeversaille.activity.model.advice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects

open class APIFaqEntry(id: Int = 0,
                       question: String? = null,
                       answer: String? = null,
                       linkTitle: String? = null,
                       linkURLString: String? = null
): RealmObject(), Parcelable {
    @Expose
    @SerializedName("id")
    var id: Int = id

    @Expose
    @SerializedName("question")
    var question: String? = question

    /**
     * The JSON key is "description" even though the property is named answer.
     */
    @Expose
    @SerializedName("description")
    var answer: String? = answer

    /**
     * Realm fills this inverse relationship from APIFaqCategory.entries. It is neither parceled
     * nor compared in equals, so an entry rebuilt from a Parcel has no categories.
     */
    @LinkingObjects("entries")
    val categories: RealmResults<APIFaqCategory>? = null

    @Expose var linkTitle: String? = linkTitle
    @Expose var linkURLString: String? = linkURLString

    /**
     * The write order is id, question, answer, linkTitle, linkURLString, and CREATOR reads the
     * fields back in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(question)
        parcel.writeString(answer)
        parcel.writeString(linkTitle)
        parcel.writeString(linkURLString)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "APIFaqEntry(question=$question, answer=$answer, id=$id, linkTitle=$linkTitle, linkURLString=$linkURLString)"
    }

    /**
     * Compares the five stored fields and leaves out the derived categories.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as APIFaqEntry
        if (question != other.question) return false
        if (answer != other.answer) return false
        if (id != other.id) return false
        if (linkTitle != other.linkTitle) return false
        if (linkURLString != other.linkURLString) return false
        return true
    }

    /**
     * Hashes the same five fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = question?.hashCode() ?: 0
        result = 31 * result + (answer?.hashCode() ?: 0)
        result = 31 * result + id
        result = 31 * result + (linkTitle?.hashCode() ?: 0)
        result = 31 * result + (linkURLString?.hashCode() ?: 0)
        return result
    }


    companion object {
        // Entries that no category links to
        fun orphans(realm: Realm): RealmResults<APIFaqEntry> = realm.where(APIFaqEntry::class.java)
            .isEmpty("categories")
            .findAll()

        @JvmField
        val CREATOR: Parcelable.Creator<APIFaqEntry> = object : Parcelable.Creator<APIFaqEntry> {
            override fun createFromParcel(parcel: Parcel) = APIFaqEntry(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<APIFaqEntry?> = arrayOfNulls(size)
        }
    }
}

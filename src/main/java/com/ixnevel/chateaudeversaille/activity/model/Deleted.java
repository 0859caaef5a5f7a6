/*
 * Carries one integer id, read from the JSON key "id" through Gson annotations, and passes it
 * between Android components as a Parcelable. writeToParcel writes the id and the protected Parcel
 * constructor reads it back, and CREATOR calls that constructor. Any field added later must be
 * written and read in the same order in both places.
 */
package com.ixnevel.chateaudeversaille.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Deleted implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    public Deleted() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
    }

    public static final Creator<Deleted> CREATOR = new Creator<Deleted>() {
        @Override
        public Deleted createFromParcel(Parcel source) {
            return new Deleted(source);
        }

        @Override
        public Deleted[] newArray(int size) {
            return new Deleted[size];
        }
    };

    protected Deleted(Parcel in) {
        this.id = in.readInt();
    }
}

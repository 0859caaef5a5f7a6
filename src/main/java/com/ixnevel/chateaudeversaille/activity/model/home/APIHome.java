/*
 * Keeps the home screen's ordered list of place ids as Gson reads it from JSON, and turns it into
 * an ordered list of stored APIPlace objects. resolveRelationships writes each stored place's
 * position in placeIds into its homeIndex and saves it. It then rebuilds places from the places
 * whose index is not -1, sorted by that index. Only places goes through a Parcel, so a restored
 * copy keeps its initial empty placeIds.
 */
package com.ixnevel.chateaudeversaille.activity.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class APIHome implements Parcelable, SyncResolvable {

    @SerializedName("point_of_interests")
    @Expose
    private List<Integer> placeIds = new ArrayList<>();

    private RealmList<APIPlace> places = new RealmList<>();

    public APIHome() {
    }

    public List<Integer> getPlaceIds() {
        return placeIds;
    }

    public RealmList<APIPlace> getPlaces() {
        return places;
    }

    @Override
    public void resolveRelationships(Realm realm) {

        // Update POI indexes
        for (APIPlace place : realm.where(APIPlace.class).findAll()) {
            // indexOf gives -1 for a place not on the home list, which the query below filters
            // out, and a duplicated id gets its first position; with placeIds [7, 3], place 3 gets
            // 1 and place 9 gets -1.
            place.setHomeIndex(placeIds.indexOf(place.getId()));
            // Realm accepts copyToRealmOrUpdate only inside a write transaction, so callers must
            // open one before calling this method.
            realm.copyToRealmOrUpdate(place);
        }

        // Sort POI by indexes
        places.clear();
        // This query reads the homeIndex values saved by the loop above, so the loop has to run
        // first.
        RealmResults<APIPlace> results = realm.where(APIPlace.class)
                .notEqualTo("homeIndex", -1)
                .sort("homeIndex")
                .findAll();
        places.addAll(results);
    }

    public void setPlaceIds(List<Integer> placeIds) {
        this.placeIds = placeIds;
    }

    public void setPlaces(RealmList<APIPlace> places) {
        this.places = places;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the resolved places are written; the Parcel constructor reads them back as the
        // single list in the same order.
        dest.writeList(this.places);
    }

    protected APIHome(Parcel in) {
        this.places = new RealmList<>();
        in.readList(this.places, APIPlace.class.getClassLoader());
    }

    public static final Parcelable.Creator<APIHome> CREATOR = new Parcelable.Creator<APIHome>() {
        @Override
        public APIHome createFromParcel(Parcel source) {
            return new APIHome(source);
        }

        @Override
        public APIHome[] newArray(int size) {
            return new APIHome[size];
        }
    };
}

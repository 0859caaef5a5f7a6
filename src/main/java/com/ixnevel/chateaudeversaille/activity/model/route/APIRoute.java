/*
 * Realm model for a route, filled by Gson from JSON; some related objects arrive only as ids
 * (areaId, starterId, stationIds). resolveRelationships looks those ids up in the Realm, fills
 * area, starter and stations, and saves the route, so it must run after the areas and places are
 * stored. getTotalPathSize totals the download size, preferring the zip sizes and otherwise
 * summing per-station file sizes that it caches in two fields. writeToParcel and the Parcel
 * constructor must keep the same field order. The getters and setters go through
 * realmGet$/realmSet$ accessors, which read and write the fields directly.
 */
package com.ixnevel.chateaudeversaille.activity.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer;
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class APIRoute implements RealmModel, Parcelable, SyncResolvable {

    public static final String TAG = APIRoute.class.getSimpleName();

    @PrimaryKey
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("ordering")
    @Expose
    private int order;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Has no JSON mapping, so it stays null unless setTitleNormalized sets it.
     */
    private String titleNormalized;

    @SerializedName("chapo")
    @Expose
    private String subtitle;

    @SerializedName("description")
    @Expose
    private String text;

    @SerializedName("access_description")
    @Expose
    private String access;

    @SerializedName("map_layer")
    @Expose
    private String rawMapLayer;

    @SerializedName("duration")
    @Expose
    private Double duration;

    @SerializedName("for_children")
    @Expose
    private boolean forChildren;

    @SerializedName("image_file")
    @Expose
    private String imageURLString;

    @SerializedName("image_size")
    @Expose
    private long imageSize;

    @SerializedName("image_zip_file")
    @Expose
    private String imageZipURLString;

    @SerializedName("image_zip_size")
    @Expose
    private long imageZipSize;

    @SerializedName("audio_zip_file")
    @Expose
    private String audioZipURLString;

    @SerializedName("audio_zip_size")
    @Expose
    private long audioZipSize;

    @SerializedName("audio_zip_language")
    @Expose
    private String rawAudioLanguage;

    @SerializedName("audio_main_language")
    @Expose
    private String rawMainLanguage;

    @SerializedName("zone")
    @Expose
    private Integer areaId;

    /**
     * Filled from areaId by resolveRelationships; null when areaId is absent or matches no stored
     * area.
     */
    private APIArea area;

    @SerializedName("starter_id")
    @Expose
    private Integer starterId;

    /**
     * Filled from starterId by resolveRelationships; getStarterPoiId dereferences it, so it must
     * be resolved before that call.
     */
    private APIPlace starter;

    @SerializedName("stations")
    @Expose
    private List<Integer> stationIds;

    /**
     * Rebuilt by resolveRelationships in stationIds order, holding only the ids found in the
     * Realm.
     */
    private RealmList<APIPlace> stations;

    @SerializedName("blocs_promos")
    @Expose
    private RealmList<APIPromoBlock> promos;

    @SerializedName("polyline")
    @Expose
    private String rawPolyline;

    @Expose
    private long downloadSize;

    /**
     * Carries no JSON mapping; it is written to and read from the Parcel but otherwise only
     * changed through setDownloaded.
     */
    private boolean isDownloaded = false;

    /**
     * -1 means not yet computed; getTotalPathSize replaces it with the summed station audio sizes.
     */
    private long filesAudioSize = -1;
    private long filesImageSize = -1;

    /**
     * Gson uses this no-argument constructor, so a route whose JSON lacks these keys keeps empty
     * strings, zeros and empty lists instead of nulls.
     */
    public APIRoute() {
        realmSet$rawMapLayer("");
        realmSet$duration(0.);
        realmSet$imageZipURLString("");
        realmSet$imageZipSize(0);
        realmSet$audioZipURLString("");
        realmSet$audioZipSize(0);
        realmSet$rawAudioLanguage("");
        realmSet$rawMainLanguage("");
        this.stationIds = new ArrayList<>();
        realmSet$stations(new RealmList<APIPlace>());
        realmSet$promos(new RealmList<APIPromoBlock>());
        realmSet$downloadSize(0L);
        this.isDownloaded = false;
        this.filesAudioSize = -1;
        this.filesImageSize = -1;
    }

    /**
     * Parses the raw string on every call; nothing is cached.
     */
    public APIMapLayer mapLayer() {
        return APIMapLayer.Companion.from(realmGet$rawMapLayer());
    }

    @Override
    public void resolveRelationships(Realm realm) {

        // Resolve area
        if (areaId != null) {
            // findFirst returns null when no area has this id, so area can be null even when
            // areaId is set.
            realmSet$area(realm.where(APIArea.class).equalTo("id", areaId).findFirst());
        } else {
            realmSet$area(null);
        }

        // Resolve stations
        realmGet$stations().clear();
        // Clearing first means repeated calls do not pile up stations; a duplicated id adds the
        // same place twice.
        for (Integer stationId : stationIds) {
            APIPlace station = realm.where(APIPlace.class).equalTo("id", stationId).findFirst();
            if (station != null) {
                realmGet$stations().add(station);
            } else {
                // A missing place is only logged and skipped, so stations can end up shorter than
                // stationIds.
                Logger.info("Can't resolve station " + stationId + " in route " + realmGet$id());
            }
        }

        // Resolve starter
        if (starterId != null) {
            realmSet$starter(realm.where(APIPlace.class).equalTo("id", starterId).findFirst());
        } else {
            realmSet$starter(null);
        }

        // Saves the route with its resolved links; like any Realm write this needs an open write
        // transaction.
        realm.copyToRealmOrUpdate(this);
    }

    /**
     * Uses the zip sizes when positive and otherwise per-file totals. The totals are recomputed
     * when either kind has no zip size and no cached total above 0. Example: audioZipSize 5000,
     * imageZipSize 0, stations with audio 300 and 200 and images 100 and 50, route image 40. The
     * image total is 100 + 50 + 40 = 190, and the result is 5000 + 190 = 5190. A total that sums
     * to 0 is recomputed on every call.
     */
    public long getTotalPathSize() {
        if ((realmGet$audioZipSize() <= 0 && filesAudioSize <= 0)
                || (realmGet$imageZipSize() <= 0 && filesImageSize <= 0)) {

            filesAudioSize = 0;
            filesImageSize = 0;
            for (int i = 0; i < realmGet$stations().size(); i++) {
                // The accessor returns a raw RealmList, so each element needs a cast.
                APIPlace station = (APIPlace) realmGet$stations().get(i);
                filesAudioSize += station.getAudioSize();
                filesImageSize += station.getImageSize();
            }
            // The route's own image counts toward the image total but has no audio counterpart.
            filesImageSize += getImageSize();
        }

        return (realmGet$audioZipSize() > 0 ? realmGet$audioZipSize() : filesAudioSize)
                + (realmGet$imageZipSize() > 0 ? realmGet$imageZipSize() : filesImageSize);
    }

    /**
     * Hash and equality depend only on id, so two copies of the same route, for example one
     * restored from a Parcel, are equal.
     */
    @Override
    public int hashCode() {
        return realmGet$id();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        APIRoute route = (APIRoute) o;

        return realmGet$id() == route.realmGet$id();
    }

    public String getAccess() {
        return realmGet$access();
    }

    public APIArea getArea() {
        return realmGet$area();
    }

    /**
     * Unboxes areaId, so it throws NullPointerException when the JSON had no zone.
     */
    public int getAreaId() {
        return areaId;
    }

    public String getAudioLanguage() {
        return realmGet$rawAudioLanguage();
    }

    public long getAudioZipSize() {
        return realmGet$audioZipSize();
    }

    public String getAudioZipURLString() {
        return realmGet$audioZipURLString();
    }

    /**
     * Truncates toward zero, so 90.7 becomes 90; a null duration throws when unboxed.
     */
    public int getDuration() {
        return realmGet$duration().intValue();
    }

    public int getId() {
        return realmGet$id();
    }

    public long getImageSize() {
        return realmGet$imageSize();
    }

    public String getImageURLString() {
        return realmGet$imageURLString();
    }

    public long getImageZipSize() {
        return realmGet$imageZipSize();
    }

    public String getImageZipURLString() {
        return realmGet$imageZipURLString();
    }

    public String getMainLanguage() {
        return realmGet$rawMainLanguage();
    }

    public int getOrder() {
        return realmGet$order();
    }

    /**
     * Returns the starter place set by resolveRelationships or setPOIUpdated, which may be null.
     */
    public APIPlace getPOIUpdated() {
        return realmGet$starter();
    }

    public RealmList<APIPromoBlock> getPromos() {
        return realmGet$promos();
    }

    public String getRawMapLayer() {
        return realmGet$rawMapLayer();
    }

    public String getRawPolyline() {
        return realmGet$rawPolyline();
    }

    /**
     * Unboxes starterId, so it throws NullPointerException when no starter id was set.
     */
    public int getStarterId() {
        return starterId;
    }

    /**
     * Throws NullPointerException when the starter was not resolved.
     */
    public int getStarterPoiId() {
        return realmGet$starter().getId();
    }

    public List<Integer> getStationIds() {
        return stationIds;
    }

    public RealmList<APIPlace> getStations() {
        return realmGet$stations();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public String getText() {
        return realmGet$text();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getTitleNormalized() {
        return realmGet$titleNormalized();
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isForChildren() {
        return realmGet$forChildren();
    }

    public void setAccess(String access) {
        realmSet$access(access);
    }

    public void setArea(APIArea area) {
        realmSet$area(area);
    }

    /**
     * Changes only the id; area keeps its old value until resolveRelationships runs again.
     */
    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setDuration(Double duration) {
        realmSet$duration(duration);
    }

    public void setForChildren(boolean forChildren) {
        realmSet$forChildren(forChildren);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public void setImageURLString(String imageURLString) {
        realmSet$imageURLString(imageURLString);
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    public void setPOIUpdated(APIPlace poiUpdated) {
        realmSet$starter(poiUpdated);
    }

    public void setPromos(RealmList<APIPromoBlock> promos) {
        realmSet$promos(promos);
    }

    public void setRawMapLayer(String rawMapLayer) {
        realmSet$rawMapLayer(rawMapLayer);
    }

    /**
     * As with setAreaId, the starter object is refreshed only by resolveRelationships.
     */
    public void setStarterId(int starterId) {
        this.starterId = starterId;
    }

    /**
     * stations is rebuilt from this list only by resolveRelationships.
     */
    public void setStationIds(List<Integer> stationIds) {
        this.stationIds = stationIds;
    }

    public void setStations(RealmList<APIPlace> stations) {
        realmSet$stations(stations);
    }

    public void setSubtitle(String subtitle) {
        realmSet$subtitle(subtitle);
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setTitleNormalized(String titleNormalized) {
        realmSet$titleNormalized(titleNormalized);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in the Parcel constructor exactly, because a
     * Parcel is read back by position. downloadSize and the cached file sizes are not written.
     * Nullable Double and Integer values go through writeValue so null survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.realmGet$id());
        dest.writeInt(this.realmGet$order());
        dest.writeString(this.realmGet$title());
        dest.writeString(this.realmGet$titleNormalized());
        dest.writeString(this.realmGet$subtitle());
        dest.writeString(this.realmGet$text());
        dest.writeString(this.realmGet$access());
        dest.writeString(this.realmGet$rawMapLayer());
        dest.writeValue(this.realmGet$duration());
        dest.writeByte(this.realmGet$forChildren() ? (byte) 1 : (byte) 0);
        dest.writeString(this.realmGet$imageURLString());
        dest.writeLong(this.realmGet$imageSize());
        dest.writeString(this.realmGet$imageZipURLString());
        dest.writeLong(this.realmGet$imageZipSize());
        dest.writeString(this.realmGet$audioZipURLString());
        dest.writeLong(this.realmGet$audioZipSize());
        dest.writeString(this.realmGet$rawAudioLanguage());
        dest.writeString(this.realmGet$rawMainLanguage());
        dest.writeValue(this.areaId);
        dest.writeParcelable(this.realmGet$area(), flags);
        dest.writeValue(this.starterId);
        dest.writeParcelable(this.realmGet$starter(), flags);
        dest.writeList(this.stationIds);
        dest.writeList(this.realmGet$stations());
        dest.writeList(this.realmGet$promos());
        dest.writeByte(this.isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeString(this.realmGet$rawPolyline());
    }

    /**
     * First sets the same defaults as the no-argument constructor, then overwrites fields in the
     * order writeToParcel wrote them.
     */
    protected APIRoute(Parcel in) {
        this.realmSet$rawMapLayer("");
        this.realmSet$duration(0.);
        this.realmSet$imageZipURLString("");
        this.realmSet$imageZipSize(0);
        this.realmSet$audioZipURLString("");
        this.realmSet$audioZipSize(0);
        this.realmSet$rawAudioLanguage("");
        this.realmSet$rawMainLanguage("");
        this.stationIds = new ArrayList<>();
        this.realmSet$stations(new RealmList<APIPlace>());
        this.realmSet$promos(new RealmList<APIPromoBlock>());
        this.realmSet$downloadSize(0L);
        this.isDownloaded = false;
        // Resetting the cache to -1 makes getTotalPathSize recompute the file totals for the
        // restored copy.
        this.filesAudioSize = -1L;
        this.filesImageSize = -1L;
        this.realmSet$id(in.readInt());
        this.realmSet$order(in.readInt());
        this.realmSet$title(in.readString());
        this.realmSet$titleNormalized(in.readString());
        this.realmSet$subtitle(in.readString());
        this.realmSet$text(in.readString());
        this.realmSet$access(in.readString());
        this.realmSet$rawMapLayer(in.readString());
        this.realmSet$duration((Double) in.readValue(Double.class.getClassLoader()));
        this.realmSet$forChildren(in.readByte() != 0);
        this.realmSet$imageURLString(in.readString());
        this.realmSet$imageSize(in.readLong());
        this.realmSet$imageZipURLString(in.readString());
        this.realmSet$imageZipSize(in.readLong());
        this.realmSet$audioZipURLString(in.readString());
        this.realmSet$audioZipSize(in.readLong());
        this.realmSet$rawAudioLanguage(in.readString());
        this.realmSet$rawMainLanguage(in.readString());
        this.areaId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.realmSet$area((APIArea) in.readParcelable(APIArea.class.getClassLoader()));
        this.starterId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.realmSet$starter((APIPlace) in.readParcelable(APIPlace.class.getClassLoader()));
        // readList appends into the fresh lists created above, so they must exist before these
        // reads.
        in.readList(this.stationIds, Integer.class.getClassLoader());
        in.readList(this.realmGet$stations(), APIPlace.class.getClassLoader());
        in.readList(this.realmGet$promos(), APIPromoBlock.class.getClassLoader());
        this.isDownloaded = in.readByte() != 0;
        this.realmSet$rawPolyline(in.readString());
    }

    public static final Parcelable.Creator<APIRoute> CREATOR = new Parcelable.Creator<APIRoute>() {
        @Override
        public APIRoute createFromParcel(Parcel source) {
            return new APIRoute(source);
        }

        @Override
        public APIRoute[] newArray(int size) {
            return new APIRoute[size];
        }
    };

    /**
     * These accessors read and write the plain fields with no checks; the public getters and
     * setters above go through them.
     */
    public String realmGet$access() {
        return this.access;
    }

    public APIArea realmGet$area() {
        return this.area;
    }

    public long realmGet$audioZipSize() {
        return this.audioZipSize;
    }

    public String realmGet$audioZipURLString() {
        return this.audioZipURLString;
    }

    public long realmGet$downloadSize() {
        return this.downloadSize;
    }

    public Double realmGet$duration() {
        return this.duration;
    }

    public boolean realmGet$forChildren() {
        return this.forChildren;
    }

    public int realmGet$id() {
        return this.id;
    }

    public long realmGet$imageSize() {
        return this.imageSize;
    }

    public String realmGet$imageURLString() {
        return this.imageURLString;
    }

    public long realmGet$imageZipSize() {
        return this.imageZipSize;
    }

    public String realmGet$imageZipURLString() {
        return this.imageZipURLString;
    }

    public int realmGet$order() {
        return this.order;
    }

    /**
     * Returns a raw RealmList, so callers such as getTotalPathSize cast its elements.
     */
    public RealmList realmGet$promos() {
        return this.promos;
    }

    public String realmGet$rawAudioLanguage() {
        return this.rawAudioLanguage;
    }

    public String realmGet$rawMainLanguage() {
        return this.rawMainLanguage;
    }

    public String realmGet$rawMapLayer() {
        return this.rawMapLayer;
    }

    public String realmGet$rawPolyline() {
        return this.rawPolyline;
    }

    public APIPlace realmGet$starter() {
        return this.starter;
    }

    public RealmList realmGet$stations() {
        return this.stations;
    }

    public String realmGet$subtitle() {
        return this.subtitle;
    }

    public String realmGet$text() {
        return this.text;
    }

    public String realmGet$title() {
        return this.title;
    }

    public String realmGet$titleNormalized() {
        return this.titleNormalized;
    }

    public void realmSet$access(String value) {
        this.access = value;
    }

    public void realmSet$area(APIArea value) {
        this.area = value;
    }

    public void realmSet$audioZipSize(long value) {
        this.audioZipSize = value;
    }

    public void realmSet$audioZipURLString(String value) {
        this.audioZipURLString = value;
    }

    public void realmSet$downloadSize(long value) {
        this.downloadSize = value;
    }

    public void realmSet$duration(Double value) {
        this.duration = value;
    }

    public void realmSet$forChildren(boolean value) {
        this.forChildren = value;
    }

    public void realmSet$id(int value) {
        this.id = value;
    }

    public void realmSet$imageSize(long value) {
        this.imageSize = value;
    }

    public void realmSet$imageURLString(String value) {
        this.imageURLString = value;
    }

    public void realmSet$imageZipSize(long value) {
        this.imageZipSize = value;
    }

    public void realmSet$imageZipURLString(String value) {
        this.imageZipURLString = value;
    }

    public void realmSet$order(int value) {
        this.order = value;
    }

    /**
     * Takes a raw RealmList, so the element type is not checked here.
     */
    public void realmSet$promos(RealmList value) {
        this.promos = value;
    }

    public void realmSet$rawAudioLanguage(String value) {
        this.rawAudioLanguage = value;
    }

    public void realmSet$rawMainLanguage(String value) {
        this.rawMainLanguage = value;
    }

    public void realmSet$rawMapLayer(String value) {
        this.rawMapLayer = value;
    }

    public void realmSet$rawPolyline(String value) {
        this.rawPolyline = value;
    }

    public void realmSet$starter(APIPlace value) {
        this.starter = value;
    }

    public void realmSet$stations(RealmList value) {
        this.stations = value;
    }

    public void realmSet$subtitle(String value) {
        this.subtitle = value;
    }

    public void realmSet$text(String value) {
        this.text = value;
    }

    public void realmSet$title(String value) {
        this.title = value;
    }

    public void realmSet$titleNormalized(String value) {
        this.titleNormalized = value;
    }
}

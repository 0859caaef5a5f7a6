/*
 * Content stat: the common stat fields plus a ContentData payload under the data key.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentStat extends AbstractStat {

    // ---------------------------------------------
    // Constants
    // ---------------------------------------------

    public static final String TYPE_ACCESS = "accesses";
    /**
     * String constants for the kinds of content. TYPE_ACCESS is the plural accesses, while the
     * others are singular.
     */
    public static final String TYPE_FAQ = "faq";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_POI = "poi";
    public static final String TYPE_ROUTE = "route";
    public static final String TYPE_STATION = "station";

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    @SerializedName ("data")
    @Expose
    private ContentData data;

    // ---------------------------------------------
    // Getters and setters
    // ---------------------------------------------

    public ContentData getData() {
        return data;
    }

    /**
     * Passing null leaves the payload empty. Gson omits null fields unless serializeNulls is
     * enabled, so data is then absent from the JSON.
     */
    public void setData(ContentData data) {
        this.data = data;
    }
}

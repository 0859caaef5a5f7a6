/*
 * Payload of a content stat: the content item, the route it belongs to, a start time and a
 * duration, written by Gson as content, route, started_at and duration.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentData {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    @SerializedName("content")
    @Expose
    private Content content;

    @SerializedName("duration")
    @Expose
    private long duration;

    /**
     * The route is a boxed Integer so it can be null. The long fields instead default to 0 when
     * unset.
     */
    @SerializedName("route")
    @Expose
    private Integer route;

    @SerializedName("started_at")
    @Expose
    private long startedAt;

    // ---------------------------------------------
    // Getters and setters
    // ---------------------------------------------

    public Content getContent() {
        return content;
    }

    public long getDuration() {
        return duration;
    }

    public Integer getRoute() {
        return route;
    }

    public long getStartedAt() {
        return startedAt;
    }

    /**
     * Stores the Content by reference, so later changes to that object show up when this payload
     * is serialized.
     */
    public void setContent(Content content) {
        this.content = content;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRoute(Integer route) {
        this.route = route;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }
}

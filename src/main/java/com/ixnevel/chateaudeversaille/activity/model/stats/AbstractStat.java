/*
 * Holds the fields shared by every analytics stat: a session id, a stat type and a unique id, each
 * written by Gson under the snake_case key in @SerializedName. ContentStat, PlayStat, SearchStat
 * and VisitStat extend this class, and each one adds a payload under the data key.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AbstractStat {

    // ---------------------------------------------
    // Constants
    // ---------------------------------------------

    public static final String CONTENT_OPEN = "ContentOpen";
    /**
     * String constants for the stat kinds. CONTENT_PLAY holds the text MediaPlay, so compare
     * against the constant itself rather than a name spelled out from it.
     */
    public static final String CONTENT_PLAY = "MediaPlay";
    public static final String CONTENT_SEARCH = "ContentSearch";
    public static final String VISIT = "Visit";

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    @SerializedName("session_id")
    @Expose
    private String sessionId;

    /**
     * No constructor sets these fields, so each one stays null until its setter runs or Gson fills
     * it.
     */
    @SerializedName ("type")
    @Expose
    private String type;

    @SerializedName("unique_id")
    @Expose
    private String uniqueId;

    // ---------------------------------------------
    // Getters and setters
    // ---------------------------------------------

    public String getSessionId() {
        return sessionId;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}

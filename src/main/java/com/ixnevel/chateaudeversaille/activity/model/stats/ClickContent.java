/*
 * Gson model of the search result the user opened. It is filled through the setters and serialized
 * under the names "id", "type" and "language".
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The search result the user opened, inside SearchData.
 */
public class ClickContent {

    /**
     * Stays 0 until setId is called, so an unset id is sent as 0.
     */
    @SerializedName ("id")
    @Expose
    private int id;

    @SerializedName ("type")
    @Expose
    private String type;

    @SerializedName ("language")
    @Expose
    private String language;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

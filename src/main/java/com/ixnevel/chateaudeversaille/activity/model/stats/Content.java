/*
 * Describes the content item inside a content stat payload (id, language, type and a bonus flag),
 * serialized by Gson under the same key names.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    @SerializedName ("bonus")
    @Expose
    private Boolean bonus;

    /**
     * The id is a primitive, so an unset id reads and serializes as 0.
     */
    @SerializedName ("id")
    @Expose
    private int id;

    @SerializedName ("language")
    @Expose
    private String language;

    @SerializedName ("type")
    @Expose
    private String type;

    // ---------------------------------------------
    // Getters and setters
    // ---------------------------------------------

    public int getId() {
        return id;
    }
    public String getLanguage() {
        return language;
    }
    public String getType() {
        return type;
    }
    /**
     * Returns the boxed Boolean, which is null when it was never set. Assigning that null to a
     * primitive boolean throws NullPointerException.
     */
    public Boolean isBonus() {
        return bonus;
    }
    public void setBonus(Boolean bonus) {
        this.bonus = bonus;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setType(String type) {
        this.type = type;
    }
}

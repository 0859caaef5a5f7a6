/*
 * Gson model of the visiting device. It is filled through the setters and serialized as "type",
 * "os", "model" and "resolution". Every field is a plain string, and the shown code applies no
 * format rule to any of them.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device a visit is made with, inside VisitData.
 */
public class Device {

    /**
     * A field left unset stays null. Whether Gson writes it then depends on the serializeNulls
     * setting.
     */
    @SerializedName ("type")
    @Expose
    private String type;

    @SerializedName ("os")
    @Expose
    private String os;

    @SerializedName ("model")
    @Expose
    private String model;

    @SerializedName ("resolution")
    @Expose
    private String resolution;

    public String getType() {
        return type;
    }

    public String getOs() {
        return os;
    }

    public String getModel() {
        return model;
    }

    public String getResolution() {
        return resolution;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}

/*
 * Holds lists of App objects for the JSON keys "fr", "en" and "es", which Gson fills through the
 * annotated fields. Each list starts empty, so a key missing from the JSON leaves an empty list
 * rather than null. The getters return the stored list itself, so changes a caller makes show up
 * in this object. The setters replace the reference and can store null.
 */
package com.ixnevel.chateaudeversaille.activity.model.apps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OurApps {

    @SerializedName("fr")
    @Expose
    private ArrayList<App> fr = new ArrayList<App>();

    @SerializedName("en")
    @Expose
    private ArrayList<App> en = new ArrayList<App>();

    @SerializedName("es")
    @Expose
    private ArrayList<App> es = new ArrayList<App>();

    /**
     *
     * @return
     *     The en
     */
    public ArrayList<App> getEn() {
        return en;
    }

    /**
     *
     * @return
     *     The es
     */
    public ArrayList<App> getEs() {
        return es;
    }

    /**
     *
     * @return
     *     The fr
     */
    public ArrayList<App> getFr() {
        return fr;
    }

    /**
     *
     * @param en
     *     The en
     */
    public void setEn(ArrayList<App> en) {
        this.en = en;
    }

    /**
     *
     * @param es
     *     The es
     */
    public void setEs(ArrayList<App> es) {
        this.es = es;
    }

    /**
     *
     * @param fr
     *     The fr
     */
    public void setFr(ArrayList<App> fr) {
        this.fr = fr;
    }

}

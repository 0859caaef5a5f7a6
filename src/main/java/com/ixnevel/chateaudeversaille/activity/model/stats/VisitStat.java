/*
 * Visit stat: the common stat fields plus a VisitData payload.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisitStat extends AbstractStat {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    @SerializedName ("data")
    @Expose
    private VisitData visit;

    // ---------------------------------------------
    // Getters and setters
    // ---------------------------------------------

    public VisitData getVisit() {
        // The field is named visit and its accessors are getVisit/setVisit, yet Gson writes it
        // under data, like the other stats.
        return visit;
    }

    public void setVisit(VisitData visit) {
        this.visit = visit;
    }
}

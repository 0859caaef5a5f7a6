/*
 * Holds one decoded server payload: Gson maps each top-level JSON key named in a @SerializedName
 * annotation onto a list of the matching API model type. The fields are lateinit, so a key the
 * payload lacks leaves its list unset, and reading it then throws
 * UninitializedPropertyAccessException instead of giving an empty list.
 */
package com.ixnevel.chateaudeversaille.activity.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqCategory
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory
import com.ixnevel.chateaudeversaille.activity.model.event.APINews
import com.ixnevel.chateaudeversaille.activity.model.geofencing.APIGeofence
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup
import com.ixnevel.chateaudeversaille.activity.model.home.APIHome
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.model.section.APICategorySection
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIPage
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea

class Information {
    @SerializedName("access")
    @Expose
    lateinit var accesses: ArrayList<APIAccess>

    @SerializedName("categories")
    @Expose
    lateinit var categories: ArrayList<APICategory>

    /**
     * The JSON key differs from the property name, so renaming only one side breaks the mapping;
     * the same holds for "access", "parcours", "zones", "sys_apps_pages" and "app_homes".
     */
    @SerializedName("point_of_interests")
    @Expose
    lateinit var places: ArrayList<APIPlace>

    @SerializedName("geofences")
    @Expose
    lateinit var geofences: ArrayList<APIGeofence>

    @SerializedName("groups")
    @Expose
    lateinit var groups: ArrayList<APIGroup>

    @SerializedName("parcours")
    @Expose
    lateinit var routes: ArrayList<APIRoute>

    @SerializedName("zones")
    @Expose
    lateinit var areas: ArrayList<APIArea>

    @SerializedName("sys_apps_pages")
    @Expose
    lateinit var pages: ArrayList<APIPage>

    @SerializedName("news")
    @Expose
    lateinit var news: ArrayList<APINews>

    @SerializedName("app_homes")
    @Expose
    lateinit var apiHome: ArrayList<APIHome>

    @SerializedName("app_sections")
    @Expose
    lateinit var sections: ArrayList<APICategorySection>

    @SerializedName("faq_categories")
    @Expose
    lateinit var faqs: ArrayList<APIFaqCategory>
}

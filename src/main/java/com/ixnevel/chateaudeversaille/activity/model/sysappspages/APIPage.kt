package com.ixnevel.chateaudeversaille.activity.model.sysappspages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

/**
 * A page of the app (JSON list "sys_apps_pages"), made of content blocks; the Discover screen
 * shows the first one.
 */
open class APIPage(
    @Expose @SerializedName("id") open var id: Int = 0,
    @Expose @SerializedName("title") open var title: String? = null,
    @Expose @SerializedName("description") open var text: String? = null,
    @Expose @SerializedName("content_blocs") open var contents: RealmList<APIContentBlock> = RealmList()
) : RealmObject()

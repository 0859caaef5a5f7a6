/*
 * Carries one sync batch for type T: items to upsert, and records of deletions.
 */
package com.ixnevel.chateaudeversaille.activity.model

import com.google.gson.annotations.Expose

class SyncDiff<T> {
    @Expose
    var updated: java.util.ArrayList<T> = ArrayList()

    @Expose
    var deleted: java.util.ArrayList<Deleted> = ArrayList()
}

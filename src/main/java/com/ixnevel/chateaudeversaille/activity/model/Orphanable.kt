package com.ixnevel.chateaudeversaille.activity.model

import io.realm.Realm
import io.realm.RealmResults

/**
 * A basic interface for orphanable object
 */
interface Orphanable<T> {

    /**
     * Return the list of orphans
     * @param realm the realm in which to search for orphans
     * @return a found list of orphans
     */
    fun orphans(realm: Realm): RealmResults<T>

}

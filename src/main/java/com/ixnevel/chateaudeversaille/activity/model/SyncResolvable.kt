package com.ixnevel.chateaudeversaille.activity.model

import io.realm.Realm

/**
 * A basic interface for resolvable API realm object
 */
interface SyncResolvable  {

    /**
     * Resolve all the relationships for this object and insert/update it
     * in the realm
     * @param realm the realm in which to insert the resolve object
     */
    fun resolveRelationships(realm: Realm)

}

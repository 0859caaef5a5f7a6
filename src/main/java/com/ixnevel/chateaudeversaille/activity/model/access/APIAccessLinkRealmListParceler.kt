/*
 * Supplies APIAccessLink as the element class for a ParcelableRealmList of access links.
 */
package com.ixnevel.chateaudeversaille.activity.model.access

import app.data.ParcelableRealmList

object APIAccessLinkRealmListParceler: ParcelableRealmList<APIAccessLink> {
    override val clazz: Class<APIAccessLink>
        get() = APIAccessLink::class.java
}

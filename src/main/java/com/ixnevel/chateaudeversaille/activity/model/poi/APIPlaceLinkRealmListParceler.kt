/*
 * Lets parcelize write APIPlace.links by supplying the RealmList's element class.
 */
package com.ixnevel.chateaudeversaille.activity.model.poi

import app.data.ParcelableRealmList

object APIPlaceLinkRealmListParceler: ParcelableRealmList<APIPlaceLink> {
    override val clazz: Class<APIPlaceLink> = APIPlaceLink::class.java
}

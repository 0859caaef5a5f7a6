/*
 * Supplies APIMedia as the element class for a ParcelableRealmList of media.
 */
package com.ixnevel.chateaudeversaille.activity.model.access

import app.data.ParcelableRealmList

object APIMediaRealmListParceler: ParcelableRealmList<APIMedia> {
    override val clazz: Class<APIMedia>
        get() = APIMedia::class.java
}

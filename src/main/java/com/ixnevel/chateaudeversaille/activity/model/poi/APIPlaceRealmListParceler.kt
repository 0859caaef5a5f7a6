/*
 * Binds the shared ParcelableRealmList helper to APIPlace by exposing its Java class as clazz.
 */
package com.ixnevel.chateaudeversaille.activity.model.poi

import app.data.ParcelableRealmList as ParcelableRealmListHelper

object APIPlaceRealmListParceler : ParcelableRealmListHelper<APIPlace> {
    override val clazz: Class<APIPlace>
        get() = APIPlace::class.java
}

/*
 * Binds the shared ParcelableRealmList helper to APIContentBlock by exposing its Java class as
 * clazz.
 */
package com.ixnevel.chateaudeversaille.activity.model.sysappspages

import app.data.ParcelableRealmList as ParcelableRealmListHelper

object APIContentBlockRealmListParceler : ParcelableRealmListHelper<APIContentBlock> {
    override val clazz: Class<APIContentBlock>
        get() = APIContentBlock::class.java
}

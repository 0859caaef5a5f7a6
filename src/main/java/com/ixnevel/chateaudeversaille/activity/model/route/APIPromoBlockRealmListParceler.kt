/*
 * Binds the shared ParcelableRealmList helper to APIPromoBlock by exposing its Java class as
 * clazz.
 */
package com.ixnevel.chateaudeversaille.activity.model.route

import app.data.ParcelableRealmList as ParcelableRealmListHelper

object APIPromoBlockRealmListParceler : ParcelableRealmListHelper<APIPromoBlock> {
    override val clazz: Class<APIPromoBlock>
        get() = APIPromoBlock::class.java
}

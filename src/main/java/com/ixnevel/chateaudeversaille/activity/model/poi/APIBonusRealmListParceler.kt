package com.ixnevel.chateaudeversaille.activity.model.poi

import app.data.ParcelableRealmList

/**
 * Lets Parcelize write APIPlace.bonus, a RealmList, as APIBonus items.
 */
object APIBonusRealmListParceler : ParcelableRealmList<APIBonus> {
    override val clazz: Class<APIBonus> = APIBonus::class.java
}

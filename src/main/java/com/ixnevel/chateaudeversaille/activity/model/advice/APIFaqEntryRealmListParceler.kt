/*
 * Gives APIFaqCategory a parceler for its entry list, tied to the APIFaqEntry class.
 */
package com.ixnevel.chateaudeversaille.activity.model.advice

import app.data.ParcelableRealmList

object APIFaqEntryRealmListParceler : ParcelableRealmList<APIFaqEntry> {
    override val clazz: Class<APIFaqEntry> = APIFaqEntry::class.java
}

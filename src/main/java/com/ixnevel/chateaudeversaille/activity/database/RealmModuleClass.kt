/*
 * Declares the Realm module that names the model classes making up the database schema. A Realm
 * configuration built with this module contains only these nineteen classes.
 */
package com.ixnevel.chateaudeversaille.activity.database

import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccessLink
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqCategory
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory
import com.ixnevel.chateaudeversaille.activity.model.event.APINews
import com.ixnevel.chateaudeversaille.activity.model.geofencing.APIGeofence
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup
import com.ixnevel.chateaudeversaille.activity.model.poi.APIBonus
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlaceLink
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.model.section.APICategorySection
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIPage
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea
import io.realm.annotations.RealmModule

/**
 * A model class left out of this list cannot be stored or queried through a Realm opened with this
 * module, so each new persisted model must be added here. Adding or removing a class changes the
 * schema, which for an existing database file normally calls for a schema version bump or a
 * migration.
 */
@RealmModule(
    classes = [
        APIAccess::class,
        APIAccessLink::class,
        APIMedia::class,
        APIFaqCategory::class,
        APIFaqEntry::class,
        APIAlertMessage::class,
        APICategory::class,
        APINews::class,
        APIGeofence::class,
        APIGroup::class,
        APIBonus::class,
        APIPlace::class,
        APIPlaceLink::class,
        APIRoute::class,
        APIPromoBlock::class,
        APICategorySection::class,
        APIContentBlock::class,
        APIPage::class,
        APIArea::class
    ]
)
/**
 * The class has no body; only its annotation matters.
 */
class RealmModuleClass

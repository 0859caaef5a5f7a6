/*
 * Serves as the app's access point to the default Realm: it replaces whole tables with freshly
 * synced data and answers the screens' lookups and searches. Each save runs in one transaction:
 * every table in the synced bundle is wiped and re-inserted, relationships are resolved
 * afterwards, and rows returned by the orphans queries are deleted last. Reads open the default
 * Realm on the calling thread and mostly return live, thread-bound results, while routesCopy and
 * homePlaces return detached copies. The combined search builds a mixed list of heading strings,
 * each followed by up to three matches from places, routes, stations or groups.
 */
package app.data

import android.content.Context
import android.location.Location
import android.text.TextUtils
import app.geo.GeoDistance
import app.imageloader.isAlertActive
import app.map.MapHelper
import com.mapbox.geojson.Point
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.model.Information
import com.ixnevel.chateaudeversaille.activity.model.SyncResolvable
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
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute
import com.ixnevel.chateaudeversaille.activity.model.section.APICategorySection
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIPage
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.DefaultCompactOnLaunchCallback

/**
 * Holds no mutable state of its own; each query fetches the default Realm, so the objects and
 * results it returns belong to the thread that called it.
 */
object RealmRepository {

    /** The object itself, for callers that reach it as an instance. */
    @JvmField
    val instance: RealmRepository = this

    val realmConfig = DefaultCompactOnLaunchCallback()

    /**
     * Calls resolveRelationships on each element of the given list, in list order, passing the
     * same realm; an empty list does nothing.
     */
    private fun <T> resolveAll(list: ArrayList<T>, realm: Realm) where T : SyncResolvable {
        list.forEach {
            it.resolveRelationships(realm)
        }
    }

    /**
     * Must run inside a write transaction, which saveInformation provides. Each table is cleared
     * before its new rows are copied in, so a sync replaces the data instead of merging it and
     * re-sent ids cannot clash with old rows. The order is copy everything, then resolve, then
     * prune: resolution starts only once every table below has been replaced, and orphan deletion
     * only after resolution has run.
     */
    private fun replaceInformation(information: Information, realm: Realm) {
        // Persist: first, save to Realm our objects
        val areas = information.areas
        // findAll().deleteAllFromRealm() empties the table even when the incoming list is empty,
        // so an empty areas list leaves zero areas stored; the same holds for every table below.
        realm.let { re ->
            re.where(APIArea::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(areas)
        }

        // Persist the updated data in Realm and prevent duplicates
        val paths = information.routes
        realm.let { re ->
            re.where(APIRoute::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(paths)
        }

        // Persist the updated data in Realm and prevent duplicates
        val places = information.places
        realm.let { re ->
            re.where(APIPlace::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(places)
        }

        // Persist the updated categories in Realm and prevent duplicates
        val categories = information.categories
        realm.let { re ->
            re.where(APICategory::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(categories)
        }

        // Persist the updated groups in Realm and prevent duplicates
        val groups = information.groups
        realm.let { re ->
            re.where(APIGroup::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(groups)
        }

        // Persist the updated data in Realm and prevent duplicates
        val news = information.news
        realm.let { re ->
            re.where(APINews::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(news)
        }

        // Persist the updated data in Realm and prevent duplicates
        val pages = information.pages
        realm.let { re ->
            re.where(APIPage::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(pages)
        }

        // Persist the updated data in Realm and prevent duplicates
        val accesses = information.accesses
        realm.let { re ->
            re.where(APIAccess::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(accesses)
        }

        // Persist the updated data in Realm and prevent duplicates
        val faqCategories = information.faqs
        realm.let { re ->
            re.where(APIFaqCategory::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(faqCategories)
        }

        val sections = information.sections
        realm.let {
            it.where(APICategorySection::class.java).findAll().deleteAllFromRealm()
            it.copyToRealm(sections)
        }

        val geofences = information.geofences
        realm.let { re ->
            re.where(APIGeofence::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(geofences)
        }

        // Then, resolve relationships
        resolveAll(information.routes, realm)
        // resolveAll is given the lists held by information, not the managed objects returned by
        // copyToRealm.
        resolveAll(information.places, realm)
        resolveAll(information.groups, realm)
        resolveAll(information.accesses, realm)
        resolveAll(information.sections, realm)
        // apiHome is resolved here even though this method replaces no table for it.
        resolveAll(information.apiHome, realm)

        // Then, delete all orphans
        deleteOrphans(APIFaqEntry.orphans(realm), realm)
        // Each orphans query is evaluated against the realm as it stands after resolution, and its
        // matches are removed within the same transaction.
        deleteOrphans(APIContentBlock.orphans(realm), realm)
        deleteOrphans(APIPromoBlock.orphans(realm), realm)
        deleteOrphans(APIBonus.orphans(realm), realm)
        deleteOrphans(APIMedia.orphans(realm), realm)
        deleteOrphans(APIAccessLink.orphans(realm), realm)
    }

    /**
     * Replaces the whole alert table with the given list inside the transaction that saveAlerts
     * opens; an empty list leaves no alerts stored.
     */
    private fun replaceAlerts(alerts: ArrayList<APIAlertMessage>, realm: Realm) {
        // Persist the updated data in Realm and prevent duplicates
        realm.let { re ->
            re.where(APIAlertMessage::class.java).findAll().deleteAllFromRealm()
            re.copyToRealm(alerts)
        }
    }

    /**
     * Removes every row matched by the given results.
     */
    private fun <O> deleteOrphans(results: RealmResults<O>, realm: Realm) {
        results.deleteAllFromRealm()
    }

    /**
     * Returns the first area whose id equals the argument, or null when none matches; the object
     * stays managed by this thread's default Realm, as do the results of the other finders below.
     */
    fun findAreaById(id: Int): APIArea? {
        val re = Realm.getDefaultInstance()
        return re.where(APIArea::class.java).equalTo("id", id).findFirst()
    }

    fun findNewsById(id: Int): APINews? {
        val re = Realm.getDefaultInstance()
        return re.where(APINews::class.java).equalTo("id", id).findFirst()
    }

    fun findRouteById(id: Int): APIRoute? {
        val re = Realm.getDefaultInstance()
        return re.where(APIRoute::class.java).equalTo("id", id).findFirst()
    }

    /**
     * Matches a route when any entry in its stations list has the place's id; when several routes
     * qualify, findFirst returns only the first, while findRoutesByStation returns all of them.
     */
    fun findRouteByStation(place: APIPlace): APIRoute? {
        val re = Realm.getDefaultInstance()
        return re.where(APIRoute::class.java).equalTo("stations.id", place.id).findFirst()
    }

    fun findRoutesByStation(place: APIPlace): RealmResults<APIRoute> {
        val re = Realm.getDefaultInstance()
        return re.where(APIRoute::class.java).equalTo("stations.id", place.id).findAll()
    }

    /**
     * Scans the place's own bonus list in memory, without a query, and returns the first bonus
     * whose rawType equals type exactly, or null.
     */
    fun findBonusByType(place: APIPlace, type: String): APIBonus? {
        return place.bonus.find { it.rawType == type }
    }

    // Sort by order asc
    val sortedAreas: RealmResults<APIArea>
        get() {
            // Each read of this property runs a fresh query on the calling thread's default Realm.
            val re = Realm.getDefaultInstance()
            return re.where(APIArea::class.java)
                .sort("order")
                .findAll()
        }

    // Sort by order asc
    val areas: RealmResults<APIArea>
        get() {
            // Builds the same ascending-by-order query as sortedAreas.
            val re = Realm.getDefaultInstance()
            return re.where(APIArea::class.java)
                .sort("order")
                .findAll()
        }

    val categories: RealmResults<APICategory>
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APICategory::class.java).findAll()
        }

    /**
     * Returns whichever page row comes first, or null when the table is empty.
     */
    val page: APIPage?
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APIPage::class.java).findFirst()
        }

    val allSections: RealmResults<APICategorySection>
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APICategorySection::class.java).findAll()
        }

    // Sort by order asc
    val sortedAccesses: RealmResults<APIAccess>
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APIAccess::class.java)
                .sort("order")
                .findAll()
        }

    // Sort by order asc
    val sortedNews: RealmResults<APINews>
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APINews::class.java)
                .sort("order")
                .findAll()
        }

    val faqCategories: RealmResults<APIFaqCategory>
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APIFaqCategory::class.java).findAll()
        }

    val geofences: RealmResults<APIGeofence>
        get() {
            val re = Realm.getDefaultInstance()
            return re.where(APIGeofence::class.java).findAll()
        }

    // Get all routes, sorted by order, in a copy
    val routesCopy: List<APIRoute>
        get() {
            // copyFromRealm detaches the routes before use closes the instance, so the returned
            // list stays readable after the close and on other threads, but it no longer reflects
            // later writes.
            Realm.getDefaultInstance().use { re ->
                return re.copyFromRealm(re.where(APIRoute::class.java).sort("order").findAll())
            }
        }

    // Fetch groups by title (case insensitive), containing
    fun findGroups(query: String): RealmResults<APIGroup>? {
        // An empty query returns every group. Otherwise a group matches when the query occurs in
        // either title or titleNormalized, ignoring case.
        val re = Realm.getDefaultInstance()
                return if (!TextUtils.isEmpty(query)) {
                    re.where(APIGroup::class.java)
                        .contains("title", query, Case.INSENSITIVE)
                        .or()
                        .contains("titleNormalized", query, Case.INSENSITIVE)
                        .findAll()
                } else {
                    re.where(APIGroup::class.java)
                        .findAll()
                }

    }

    val homeAlert: APIAlertMessage?
        get() {
            // The forEach returns from the getter at the first alert whose isAlertActive is true,
            // in result order, so null means no active homepage alert exists.
            Realm.getDefaultInstance().where(APIAlertMessage::class.java)
                    .equalTo("rawTarget", "homepage")
                    .findAll().forEach {
                        // Check active filter
                        if (it != null && it.isAlertActive) {
                            return it
                        }
                    }
            return null
        }

    val hoursAlert: APIAlertMessage?
        get() {
            // Runs the same search as homeAlert, but for alerts whose rawTarget is hours.
            Realm.getDefaultInstance().where(APIAlertMessage::class.java)
                    .equalTo("rawTarget", "hours")
                    .findAll().forEach {
                        // Check active filter
                        if (it != null && it.isAlertActive) {
                            return it
                        }
                    }
            return null
        }

    val homePlaces: ArrayList<APIPlace>
        get() {
            val list = ArrayList<APIPlace>()

            val re = Realm.getDefaultInstance()

            // Places with homeIndex -1 are left out, and the rest come in ascending homeIndex
            // order. For example, indexes 2, -1 and 0 give the place at 0 and then the one at 2.
            // The copies are detached, so editing them does not change stored places.
            list.addAll(re.copyFromRealm(
                re.where(APIPlace::class.java).notEqualTo("homeIndex", -1)
                    .sort("homeIndex").findAll()
            ))

            return list
        }

    // Fetch places by their ids
    fun findPlacesByIds(data: ArrayList<String>): java.util.AbstractList<APIPlace> {
        // Each id string is converted with toInt, so a non-numeric entry throws
        // NumberFormatException. For example, "12" and "7" query ids 12 and 7.
        val ids = data.map { i -> i.toInt() }.toTypedArray()

        return Realm.getDefaultInstance()
            .where(APIPlace::class.java)
            .`in`("id", ids)
            .findAll()
    }

    // Fetch places of the given categories in a zone
    fun findPlacesInZone(
        context: Context,
        zone: Int,
        categories: ArrayList<Int>?,
        currentZone: SearchZoneItem
    ): RealmResults<APIPlace>? {
        // Null or empty categories return null, not an empty result. Otherwise the zone's display
        // title, compared against two localized strings, picks one of three map-layer filters.
        if (categories != null && categories.isNotEmpty()) {
            val re = Realm.getDefaultInstance()
            return if (currentZone.displayTitle == context.getString(R.string.search_castle_garden)) {
                // findAllAsync returns results that load in the background, so they start empty
                // and fill in later. Places whose category title is Invisible are excluded in all
                // three branches.
                re
                    .where(APIPlace::class.java)
                    .equalTo("area.id", zone)
                    .`in`("category.id", categories.toTypedArray())
                    .equalTo("rawMapLayer", "layer-0")
                    .notEqualTo("category.title", "Invisible")
                    .findAllAsync()
            } else if (currentZone.displayTitle == context.getString(R.string.search_castle_first_floor)) {
                // First-floor zone: only places on layer-1.
                re
                    .where(APIPlace::class.java)
                    .equalTo("area.id", zone)
                    .`in`("category.id", categories.toTypedArray())
                    .equalTo("rawMapLayer", "layer-1")
                    .notEqualTo("category.title", "Invisible")
                    .findAllAsync()
            } else {
                // Any other zone: only places on neither layer-0 nor layer-1.
                re
                    .where(APIPlace::class.java)
                    .equalTo("area.id", zone)
                    .`in`("category.id", categories.toTypedArray())
                    .notEqualTo("rawMapLayer", "layer-0")
                    .notEqualTo("rawMapLayer", "layer-1")
                    .notEqualTo("category.title", "Invisible")
                    .findAllAsync()
            }
        } else {
            return null
        }
    }

    // Fetch places or stations by name (case insensitive)
    fun searchPlaces(query: String, isStation: Boolean, location: Location?): java.util.AbstractList<APIPlace> {
        val re = Realm.getDefaultInstance()

        // The station branch keeps only places whose number is not 0. The other branch keeps only
        // places whose number is 0, so the two never return the same place.
        if (isStation) {
            return if (!TextUtils.isEmpty(query)) {
                // A numeric query such as "12" also matches a station numbered 12 exactly, in
                // addition to title text. "12a" gives null and falls back to text matching alone.
                val number = query.toIntOrNull()

                if (number != null) {
                    // The number condition is repeated after each alternative, so a place with
                    // number 0 is left out whichever field matched.
                    re.where(APIPlace::class.java)
                            .equalTo("number", number)
                            .notEqualTo("number", 0)
                            .or()
                            .contains("title", query, Case.INSENSITIVE)
                            .notEqualTo("number", 0)
                            .or()
                            .contains("titleNormalized", query, Case.INSENSITIVE)
                            .notEqualTo("number", 0)
                            .findAll()
                } else {
                    re.where(APIPlace::class.java)
                            .contains("title", query, Case.INSENSITIVE)
                            .notEqualTo("number", 0)
                            .or()
                            .contains("titleNormalized", query, Case.INSENSITIVE)
                            .notEqualTo("number", 0)
                            .findAll()
                }
            } else {
                // An empty query lists every station.
                return re.where(APIPlace::class.java)
                        .notEqualTo("number", 0)
                        .findAll()
            }
        } else {
            // Non-station results must have number 0 and lie on neither layer-0 nor layer-1,
            // whether they are matched by text or, with an empty query, listed in full.
            val places = if (!TextUtils.isEmpty(query)) {
                re.where(APIPlace::class.java)
                        .contains("title", query, Case.INSENSITIVE)
                        .equalTo("number", 0)
                        .notEqualTo("rawMapLayer", "layer-0")
                        .notEqualTo("rawMapLayer", "layer-1")
                        .or()
                        .contains("titleNormalized", query, Case.INSENSITIVE)
                        .equalTo("number", 0)
                        .notEqualTo("rawMapLayer", "layer-0")
                        .notEqualTo("rawMapLayer", "layer-1")
                        .findAll()
            } else {
                re.where(APIPlace::class.java)
                        .equalTo("number", 0)
                        .notEqualTo("rawMapLayer", "layer-0")
                        .notEqualTo("rawMapLayer", "layer-1")
                        .findAll()
            }

            // Holds the places that pass the distance filter below; it is what this branch
            // returns.
            val placesMap = ArrayList<APIPlace>()

            for (place in places) {
                // Point.fromLngLat takes longitude first. The test below uses <=, so a place
                // exactly 20.0 km away is kept and one 20.1 km away is dropped.
                val placePoint = Point.fromLngLat(
                        place.longitude, place.latitude
                )

                // The 20.0 limit is in kilometres, as GeoDistance returns them. Places farther than
                // that from the map center are dropped.
                val distanceToCenter = GeoDistance.distanceBetween(
                        MapHelper.getMapCenter(),
                        placePoint
                )

                // Keep only places near the Versailles center
                if (distanceToCenter <= 20.0) {
                    placesMap.add(place)
                }
            }

            // Compute distance to each result, and order by closest
            location?.let {
                // Distance is kept in whole metres (search rows show it in m or km), and sort()
                // uses APIPlace's natural ordering. Without a location, distance is not set and the list keeps
                // query order.
                for (place in placesMap) {
                    // For example, 1.2347 km becomes 1234.7 and then 1234 m, because toInt
                    // truncates. The user point takes its longitude from location and its latitude
                    // from it, which is that same location.
                    place.distance =
                        GeoDistance.distanceBetween(
                            Point.fromLngLat(location.longitude, it.latitude),
                            Point.fromLngLat(place.longitude, place.latitude)
                        ).times(1000)
                            .toInt()
                }
                // Sorts in place, and only after every place has its distance set.
                placesMap.sort()
            }

            return placesMap
        }
    }

    // Fetch path by name (case insensitive)
    fun searchRoutes(query: String): RealmResults<APIRoute>? {
        val re = Realm.getDefaultInstance()

        // Matches routes whose title or titleNormalized contains the query, ignoring case; an
        // empty query matches every route.
        return re.where(APIRoute::class.java)
            .contains("title", query, Case.INSENSITIVE)
            .or()
            .contains("titleNormalized", query, Case.INSENSITIVE)
            .findAll()
    }

    /**
     * Returns a flat list in which a localized heading string comes before up to three items from
     * each non-empty section, in the order nearby places, routes, stations, groups. A null query
     * returns an empty list, and a section with no matches adds no heading. Callers tell headings
     * from items by their type.
     */
    fun search(context: Context, query: String?, location: Location?): ArrayList<Any> {
        val results = ArrayList<Any>()

        if (query == null) return results

        // Nearby places get the caller's location, so they are limited to 20 km of the map center
        // and, when a location is given, ordered by distance.
        val places = searchPlaces(query, false, location)

        places?.let {
            if (!it.isEmpty()) {
                results.add(context.getString(R.string.search_results_nearby))

                // For example, five matches keep indexes 0 to 2 and two matches keep both; addAll
                // copies the items out of the subList view.
                val subSet = if (it.size >= 3) places.subList(0, 3) else places.subList(
                    0,
                    places.size
                )

                // Return first 3 only
                results.addAll(subSet)
            }
        }

        val routes = searchRoutes(query)

        if (routes != null && !routes.isEmpty()) {
            results.add(context.getString(R.string.search_results_paths))

            val subSet = if (routes.size >= 3) routes.subList(0, 3) else routes.subList(
                0,
                routes.size
            )

            // Return first 3 only
            results.addAll(subSet)
        }

        // Also search for stations
        val stations = searchPlaces(query, true, null)

        // Stations are searched without a location, so they keep query order instead of distance
        // order.
        if (!stations.isEmpty()) {
            results.add(context.getString(R.string.search_results_stations))

            val subSet = if (stations.size >= 3) stations.subList(0, 3) else stations.subList(
                0,
                stations.size
            )

            // Return first 3 only
            results.addAll(subSet)
        }

        // Also search for groups
        val groups = findGroups(query)

        // An empty but non-null query reaches every helper unfiltered, so each section can still
        // fill all three slots.
        if (groups != null && !groups.isEmpty()) {
            results.add(context.getString(R.string.search_results_groups))

            val subSet = if (groups.size >= 3) groups.subList(0, 3) else groups.subList(
                0,
                groups.size
            )

            // Return first 3 only
            results.addAll(subSet)
        }

        return results
    }

    fun saveInformation(information: Information) {
        // Opens the default Realm, runs the full replacement in one transaction and closes the
        // instance. If replaceInformation throws, executeTransaction cancels the transaction, so
        // the stored data stays as it was before the call.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                replaceInformation(information, it)
            }
        }
    }

    fun saveAlerts(alerts: ArrayList<APIAlertMessage>) {
        // Replaces the alerts in their own transaction, apart from saveInformation, so alerts can
        // be refreshed without touching the other tables.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                replaceAlerts(alerts, it)
            }
        }
    }

    fun close() {
        // Obtains the calling thread's default instance and closes it only if it is not already
        // closed.
        val re = Realm.getDefaultInstance()

        if (re != null && !re.isClosed) {
            re.close()
        }
    }
}

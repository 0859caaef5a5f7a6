/*
 * Keeps favorite places per route in one private SharedPreferences file: each key is a route id as
 * text, and its value is that route's place ids joined into one string. Every change loads a
 * route's list, edits it in memory and writes it back. When the route is null, adding scans the
 * routes from RealmRepository for the place, while checking and removing scan every stored key.
 * Adding and removing also update the Batch user attribute and tag named after the place's title.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import com.batch.android.Batch
import app.data.RealmRepository
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

object FavoritesStore {

    /** The object itself, for callers that reach it as an instance. */
    @JvmField
    val instance: FavoritesStore = this

    /**
     * Name of the preferences file; the scanning methods below read every key in it back as a
     * route's list of place ids.
     */
    private const val prefName = "DEFAULT_FAVORITES"

    fun getPrefName():String {
        return prefName
    }

    /**
     * Writes with commit, so the value is stored before this returns; for example, ids 3 and 7 are
     * saved as 3, the separator, then 7.
     */
    private fun saveList(preferences: SharedPreferences,
                         key: String,
                         list: ArrayList<String>) {
        // Entries are joined with a separator that is unlikely to appear in an id
        preferences.edit().putString(key,
                android.text.TextUtils.join("‚‗‚", list.toTypedArray())).commit()
    }

    /**
     * Goes through a copy of all routes and favorites this place on each route whose stations
     * include it; a place found on no route adds nothing.
     */
    fun addFavoriteByPlaceId(context: Context, placeId: Int) {

        val routes = RealmRepository.routesCopy

        for(route in routes) {
            var stations = route.stations
            for (station in stations) {
                if(station.id == placeId) {
                    addFavorite(context, route, station)
                }
            }
        }

    }

    fun addFavorite(context: Context,
                    route: APIRoute?,
                    poi: APIPlace) {

        val sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

        if(route != null) {
            // A route with no stored key gives an empty list, since the default empty string
            // splits into no entries.
            val list = loadRouteFavorites(sharedPrefs, route.id.toString())

            //Already a favorite
            if(list.contains(poi.id.toString())) {
                // A duplicate ends here, so neither the list nor Batch is touched again.
                return
            }

            //Add
            list.add(poi.id.toString())


            // Batch is updated only for a new favorite, and only when the place has a title.
            poi.title?.let {
                Batch.User.editor().setAttribute("last_favorite_station", it).save()
                Batch.User.editor().addTag("favorites_tours", it).save()
            }

            saveList(sharedPrefs, route.id.toString(), list)

        } else {
            //Add it to every route that contains this place
            addFavoriteByPlaceId(context, poi.id)
        }

    }

    /**
     * Maps each route key to its raw joined string, not split into ids.
     */
    fun getAllFavorites(context: Context): Map<String, String> {
        val sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        val allPrefs = mutableMapOf<String, String>()

        val set = sharedPrefs.all.keys

        set.forEach {
            allPrefs[it] = sharedPrefs.getString(it, "") ?: ""
        }

        return allPrefs
    }

    fun loadRouteFavorites(sharedPrefs: SharedPreferences, key: String): ArrayList<String> {

        //The favorites of a route are stored as one joined string
        val favorites = sharedPrefs.getString(key, "")
        return ArrayList(android.text.TextUtils.split(favorites, "‚‗‚").asList())
    }

    fun isFavoritePoi(context: Context, poi: Int): Boolean {
        val sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

        // Checks the list of every route key and returns true at the first list that holds the id.
        val set = sharedPrefs.all.keys

        set.forEach {
            val list = loadRouteFavorites(sharedPrefs, it)

            if(list.contains(poi.toString())) {
                return true
            }
        }

        return false
    }

    fun isFavoriteOnRoute(context: Context,
                          path: APIRoute?,
                          poi: Int): Boolean {
        val sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

        val set = sharedPrefs.all.keys

        // Only the key equal to this route's id is read, so favorites of the same place on other
        // routes don't count.
        if(path != null) {
            set.forEach {
                if(it.equals(path.id.toString())) {
                    val list = loadRouteFavorites(sharedPrefs, it)

                    if(list.contains(poi.toString())) {
                        return true
                    }
                }

            }
        } else {
            //Without a route, look in every route
            return isFavoritePoi(context, poi)
        }



        return false
    }

    fun removeFavorite(context: Context, poi: APIPlace) {
        val sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        val id = poi.id

        val set = sharedPrefs.all.keys

        // Every route list is rewritten, even when the id was absent; a list that ends up empty
        // has its key removed, e.g. route 12 holding only 7 loses its key once 7 is removed.
        set.forEach {
            val list = loadRouteFavorites(sharedPrefs, it)

            //Try to remove it
            list.remove(id.toString())

            if(list.size > 0) {
                saveList(sharedPrefs, it, list)
            } else {
                sharedPrefs.edit().remove(it).apply()
            }
        }

        // The tag is dropped without further checks because the place has just been taken out of
        // every route.
        poi.title?.let {
            Batch.User.editor().removeTag("favorites_tours", it).save()
        }
    }

    fun removeFavoriteOnRoute(context: Context, path: APIRoute?, poi: APIPlace) {
        val sharedPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

        val set = sharedPrefs.all.keys

        if(path != null) {
            val id = poi.id

            set.forEach {
                if(it.equals(path.id.toString())) {
                    val list = loadRouteFavorites(sharedPrefs, it)

                    //Try to remove it
                    list.remove(id.toString())

                    if(list.size > 0) {
                        saveList(sharedPrefs, it, list)
                    } else {
                        sharedPrefs.edit().remove(it).apply()
                    }
                }

            }

            // This runs after the removal above, so the check sees the updated lists; the tag
            // stays while the place is still a favorite on another route.
            poi.title?.takeIf { !isFavoritePoi(context, poi.id) }?.let {
                Batch.User.editor().removeTag("favorites_tours", it).save()
            }
        } else {
            //Without a route, remove it from every route
            removeFavorite(context, poi)
        }
    }
}

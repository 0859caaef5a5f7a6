/*
 * Records which paths have been requested and which have been downloaded for offline use, each
 * list in its own private SharedPreferences file under the same key. Each list is one string of
 * entries joined by underscores, and each entry pairs a path id with a language. The check and add
 * methods work only on the entry for the current language, while the remove methods clear the path
 * for every language. Every change loads the whole list, edits it and writes it back with commit.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

object OfflinePathStore {

    /** The object itself, for callers that reach it as an instance. */
    @JvmField
    val instance: OfflinePathStore = this

    private const val requestedPrefName = "REQUESTED_PATH_PREF"
    private const val downloadedPrefName = "DOWNLOADED_PATH_PREF"

    /**
     * Both preference files use this same key; only the file name tells the requested list from
     * the downloaded one.
     */
    private const val downloadedPathKey = "DOWNLOADED_PATH"

    // Entries are stored as "<pathId>-<lang>"
    private fun makeEntryKey(lang: String, pathId: Int): String {
        // For path 4 and language "en" this gives "4-en".
        return "$pathId-$lang"
    }

    private fun loadPathList(sharedPrefs: SharedPreferences): MutableList<String> {
        // A missing key gives an empty list rather than a list holding one empty entry.
        val entries = sharedPrefs.getString(downloadedPathKey, null)?.split("_")
        val list = mutableListOf<String>()
        entries?.forEach {
            list.add(it)
        }
        return list
    }

    private fun idToString(pathId: Int): String {
        return "$pathId"
    }

    private fun savePathList(prefs: SharedPreferences, list: MutableList<String>) {
        val buf = StringBuilder("")
        list.joinTo(buf, separator = "_")

        // An empty list is stored as null, which removes the key, so loadPathList later sees no
        // entries.
        if (buf.isNotEmpty()) {
            prefs.edit().putString(downloadedPathKey, buf.toString()).commit()
        }
        else {
            prefs.edit().putString(downloadedPathKey, null).commit()
        }
    }

    fun isDownloaded(context: Context, pathId: Int): Boolean {
        val sharedPrefs = context.getSharedPreferences(downloadedPrefName, Context.MODE_PRIVATE)
        val lang = LanguagePreferences.getLanguage(context)
        // An entry saved under another language doesn't count, so the same path can be downloaded
        // for one language and not another.
        return loadPathList(sharedPrefs).contains(makeEntryKey(lang, pathId))
    }

    fun isRequested(context: Context, pathId: Int): Boolean {
        val sharedPrefs = context.getSharedPreferences(requestedPrefName, Context.MODE_PRIVATE)
        val lang = LanguagePreferences.getLanguage(context)
        return loadPathList(sharedPrefs).contains(makeEntryKey(lang, pathId))
    }

    @Synchronized
    fun removeDownloaded(context: Context, pathId: Int) {
        val sharedPrefs = context.getSharedPreferences(downloadedPrefName, Context.MODE_PRIVATE)
        val toRemove = mutableListOf<String>()
        val entries = loadPathList(sharedPrefs)
        val idAsStr = idToString(pathId)
        // The match takes the id followed by a dash, so it removes every language of this path but
        // no longer id with the same leading digits: for 4, "4-en" and "4-fr" are removed and
        // "41-en" stays.
        entries.forEach { k ->
            if (k.startsWith("$idAsStr-")) {
                toRemove.add(k)
            }
        }
        // Entries are removed only after the scan, so the list isn't changed while it is being
        // iterated.
        toRemove.forEach {
            entries.remove(it)
        }
        savePathList(sharedPrefs, entries)
    }

    /**
     * Uses the same prefix removal as removeDownloaded, but on the requested file.
     */
    fun removeRequested(context: Context, pathId: Int) {
        val sharedPrefs = context.getSharedPreferences(requestedPrefName, Context.MODE_PRIVATE)
        val toRemove = mutableListOf<String>()
        val entries = loadPathList(sharedPrefs)
        val idAsStr = idToString(pathId)
        entries.forEach { k ->
            if (k.startsWith("$idAsStr-")) {
                toRemove.add(k)
            }
        }
        toRemove.forEach {
            entries.remove(it)
        }
        savePathList(sharedPrefs, entries)
    }

    // Download threads finish at once: each read-modify-write of the list runs alone.
    @Synchronized
    fun addDownloaded(context: Context, pathId: Int) {
        val sharedPrefs = context.getSharedPreferences(downloadedPrefName, Context.MODE_PRIVATE)
        val lang = LanguagePreferences.getLanguage(context)
        val entries = loadPathList(sharedPrefs)
        val key = makeEntryKey(lang, pathId)
        // When the key is already listed, nothing is written.
        if (!entries.contains(key)) {
            entries.add(key)
            savePathList(sharedPrefs, entries)
        }
    }

    /**
     * Follows the same steps as addDownloaded, but on the requested file.
     */
    fun addRequested(context: Context, pathId: Int) {
        val sharedPrefs = context.getSharedPreferences(requestedPrefName, Context.MODE_PRIVATE)
        val lang = LanguagePreferences.getLanguage(context)
        val entries = loadPathList(sharedPrefs)
        val key = makeEntryKey(lang, pathId)
        if (!entries.contains(key)) {
            entries.add(key)
            savePathList(sharedPrefs, entries)
        }
    }
}

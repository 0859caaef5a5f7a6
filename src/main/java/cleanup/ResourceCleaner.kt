package cleanup

import app.data.RealmRepository

/**
 * Releases what a screen held open when it is destroyed.
 */
object ResourceCleaner {

    val instance: ResourceCleaner
        get() = this

    fun close() {
        RealmRepository.close()
    }
}

/*
 * Realm-persisted record holding the raw app and audio language strings and an ETag, with equality
 * based on the values of all four fields.
 */
package com.ixnevel.chateaudeversaille.activity.model

import io.realm.RealmObject

/**
 * Realm object storing the application language, the audio language and the ETag.
 *
 */
open class APIMetadata: RealmObject() {
    /**
     * Id
     */
    var id = 0

    /**
     * Raw application language
     */
    var rawApplicationLanguage: String? = null

    /**
     * Raw audio language
     */
    var rawAudioLanguage: String? = null

    /**
     * Etag
     */
    var etag: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // instance of the base class.
        if (other?.javaClass != javaClass) return false

        other as APIMetadata

        if (id != other.id) return false
        if (rawApplicationLanguage != other.rawApplicationLanguage) return false
        if (rawAudioLanguage != other.rawAudioLanguage) return false
        if (etag != other.etag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        // Kotlin's hashCode on a null String returns 0, so null fields hash without throwing, and
        // objects that equals treats as equal get equal hashes.
        result = 31 * result + rawApplicationLanguage.hashCode()
        result = 31 * result + rawAudioLanguage.hashCode()
        result = 31 * result + etag.hashCode()

        return result
    }

    override fun toString(): String {
        return "APIMetadata(id=$id, rawApplicationLanguage=$rawApplicationLanguage), rawAudioLanguage=$rawAudioLanguage), etag=$etag)"
    }
}

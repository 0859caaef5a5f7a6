// Stand-in for com.mapbox.maps.ResourceOptionsManager of the Mapbox Maps SDK v10: the process-wide
// resource options (token, data path, tile store), kept as the app sets them.
package com.mapbox.maps

import android.content.Context

class ResourceOptionsManager private constructor(resourceOptions: ResourceOptions) {
    var resourceOptions: ResourceOptions = resourceOptions
        private set

    /** Changes the kept options through their builder. */
    fun update(block: ResourceOptions.Builder.() -> Unit) {
        resourceOptions = resourceOptions.toBuilder().apply(block).build()
    }

    companion object {
        private var default: ResourceOptionsManager? = null

        /**
         * The shared manager, made on first use with the app's files folder as data path. A token
         * given here replaces the kept one.
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun getDefault(context: Context, defaultToken: String? = null): ResourceOptionsManager {
            val manager = default ?: ResourceOptionsManager(
                ResourceOptions.Builder().dataPath(context.applicationContext.filesDir.path).build()
            ).also { default = it }
            if (defaultToken != null) manager.update { accessToken(defaultToken) }
            return manager
        }
    }
}

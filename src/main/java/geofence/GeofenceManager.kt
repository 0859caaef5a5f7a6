/*
 * Registers circular geofences from a list of APIGeofence entries with Play Services location and
 * logs each outcome. replaceGeofences is the only public entry point: it removes the entries' ids,
 * and when that finishes it builds a new request and adds them again. Any transition is delivered
 * through one shared broadcast PendingIntent to GeofenceBroadcastReceiver. The companion creates
 * the notification channel once at startup. The location-permission lint check is suppressed, so
 * permission must already be granted before calling.
 */
package geofence

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.ixnevel.chateaudeversaille.activity.model.geofencing.APIGeofence
import com.ixnevel.chateaudeversaille.activity.receivers.GeofenceBroadcastReceiver
import app.log.Logger

class GeofenceManager(activity: Activity) {

    /**
     * Bound to the activity given to the constructor and used for both the remove and add calls.
     */
    private var geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(activity)
    /**
     * Built once, on the first add. Request code 0 with FLAG_UPDATE_CURRENT means every
     * registration reuses the same PendingIntent.
     */
    private val geoFencePendingIntent: PendingIntent by lazy {
        val intent = Intent(activity, GeofenceBroadcastReceiver::class.java)
        // Location Services fills the intent with the transition, so it must be mutable from API
        // 31; older releases get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                activity,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /** AddGeofences */
    @SuppressLint("MissingPermission")
    private fun addGeofences(
        geofences: List<APIGeofence>,
        onComplete: (() -> Unit)? = null
    ) {
        // Both listeners invoke onComplete, so a caller waiting on it continues even when
        // registration fails.
        this.geofencingClient.addGeofences(
            buildGeofencingRequest(geofences),
            geoFencePendingIntent
        )
            .addOnSuccessListener {
                logMessage("Ajout des geofences -> ok")
                onComplete?.invoke()
            }
            .addOnFailureListener(
                fun(
                    exception: Exception
                ) {
                    // The failure is logged and not rethrown.
                    logGeofenceError(
                        "Ajout des geofences -> ",
                        exception
                    )
                    onComplete?.invoke()
                }
            )
    }


    companion object {
        /**
         * 1 * 60 * 1000 = 60000 ms. This is how long a device must stay inside a fence before a
         * DWELL transition fires.
         */
        private const val loiteringDelayMs = 1 * 60 * 1000 // 1 minute
        /**
         * Used as the log tag only by removeGeofences.
         */
        private val TAG = GeofenceManager::class.java.canonicalName

        /**
         * Called by the application at start: creates the channel the geofence notifications
         * post to.
         */
        fun initialize(context: Context) {
            createNotificationChannel(context)
        }

        /**
         * Does nothing below API 26. The channel id and its visible name are both "GeoFencing".
         */
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "GeoFencing"
                val description = "GeoFencing"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(name, name, importance)
                channel.description = description


                // Add the channel
                val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)

                // If the service lookup returns null, no channel is created and no error is
                // raised.
                notificationManager?.createNotificationChannel(channel)
            }
        }
    }


    /**
     * The radius is narrowed from Double to Float because the builder takes a float.
     */
    private fun buildGeofence(
        id: String, lat: Double, lon: Double, radiusMeter: Double, transition: Int
    ): Geofence {
        return Geofence.Builder() // Set the request ID of the geofence. This is a string to identify this geofence.
            .setRequestId(id) // Set the circular region of this geofence.
            .setCircularRegion(
                lat,
                lon,
                radiusMeter.toFloat()
            ) // Set the expiration duration of the geofence. This geofence gets automatically removed after this period of time.
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition)
            .setLoiteringDelay(loiteringDelayMs)
            .build()
    }

    /**
     * Logs the count and every androidId, then builds one never-expiring fence per entry. Each
     * fence uses its androidId as the request id.
     */
    private fun buildGeofencingRequest(geofences: List<APIGeofence>): GeofencingRequest {
        Logger.info("addGeofences -> " + geofences.size)
        for (g in geofences) {
            Logger.info("addGeofences -> " + g.androidId)
        }
        Logger.info("addGeofences ---")

        // creer les geofences
        val geoIds = ArrayList<Geofence>()
        for (g in geofences) {

            //  INITIAL_TRIGGER_ENTER flag. This indicates that geofence transitions
            //  should initially be triggered immediately when the geofence is added
            //  only if the user is already inside that geofence.
            val fence = buildGeofence(
                g.androidId, g.latitude, g.longitude, g.radius, computeTransitionTypes(
                    enter = true,
                    exit = true,
                    dwelling = true
                )
            )

            geoIds.add(fence)
        }

        // Create an initial trigger
        val builder = GeofencingRequest.Builder()
        // ENTER | DWELL means a device already inside a fence gets those events right after
        // registration, and no EXIT fires for devices already outside.
        builder.setInitialTrigger(
            computeInitialTrigger(
                enter = true,
                exit = false,
                dwelling = true
            )
        )

        // Tell the Geofencing API to monitor geofences
        builder.addGeofences(geoIds)

        // Return a GeofencingRequest
        return builder.build()
    }

    /** RemoveGeofences */
    @SuppressLint("MissingPermission")
    private fun removeGeofences(geofences: List<APIGeofence>, onComplete: (() -> Unit)?) {
        // Removal matches on androidId, the same value buildGeofence sets as the request id, so
        // re-added fences line up with removed ones.
        val geoIds = ArrayList<String>()
        for (g in geofences) {
            geoIds.add(g.androidId)
        }

        Logger.info(TAG, "removeGeofences -> " + geoIds.size);
        for (g in geoIds) {
            Logger.info(TAG, "removeGeofences -> $g");
        }
        Logger.info(TAG, "removeGeofences ---");

        // An empty list returns before onComplete is called, so replaceGeofences then adds nothing
        // either.
        if (geoIds.size == 0) return

        // Both outcomes call onComplete, so the add step still runs when removal fails.
        this.geofencingClient.removeGeofences(geoIds)
            .addOnSuccessListener {
                onComplete?.invoke()
            }
            .addOnFailureListener {
                onComplete?.invoke()
            }
    }


    private fun logGeofenceError(baseMessage: String, e: Exception) {
        // For an ApiException the status code is turned into its GeofenceStatusCodes name; for any
        // other exception its message is appended instead.
        logMessage(if (e is ApiException) (baseMessage + GeofenceStatusCodes.getStatusCodeString(e.statusCode)) else baseMessage + e.message)
    }

    private fun logMessage(s: String) {
        Logger.info(s)
    }


    /**
     * supprime et crée
     */
    @SuppressLint("MissingPermission")
    fun replaceGeofences(geofences: List<APIGeofence>) {
        // The add runs inside the removal callback, so it starts only after removal has finished,
        // whether removal succeeded or failed.
        removeGeofences(geofences) {
            addGeofences(geofences)
        }
    }


    /**
     * ORs the chosen flags. For example, enter=true, exit=false, dwelling=true gives
     * INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL = 1 | 4 = 5.
     */
    private fun computeInitialTrigger(enter: Boolean, exit: Boolean, dwelling: Boolean): Int {
        var flag = 0
        if (enter) flag = flag or GeofencingRequest.INITIAL_TRIGGER_ENTER
        if (exit) flag = flag or GeofencingRequest.INITIAL_TRIGGER_EXIT
        if (dwelling) flag = flag or GeofencingRequest.INITIAL_TRIGGER_DWELL

        return flag
    }

    /**
     * ORs the transition bits. Passing all three true gives ENTER | EXIT | DWELL = 1 | 2 | 4 = 7.
     */
    private fun computeTransitionTypes(enter: Boolean, exit: Boolean, dwelling: Boolean): Int {
        var flag = 0
        if (enter) flag = flag or Geofence.GEOFENCE_TRANSITION_ENTER
        if (exit) flag = flag or Geofence.GEOFENCE_TRANSITION_EXIT
        if (dwelling) flag = flag or Geofence.GEOFENCE_TRANSITION_DWELL
        return flag
    }
}

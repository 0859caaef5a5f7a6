/*
 * Turns geofence events from Location Services into user notifications. Work comes in through
 * enqueueWork and runs in onHandleWork on a background thread. An event that reports an error is
 * logged and dropped. For a dwell transition, the request id of each triggering geofence is looked
 * up by androidId among the geofences stored in RealmRepository. Each match posts a notification
 * that, when tapped, opens SplashActivity with a tour URI built from that geofence's targetId; ids
 * with no match are skipped.
 */
package com.ixnevel.chateaudeversaille.activity.geofencing.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.phone.SplashActivity
import com.ixnevel.chateaudeversaille.activity.model.geofencing.APIGeofence
import app.log.Logger
import app.data.RealmRepository
import app.storage.Navigator

/**
 * Listener for geofence transition changes.
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence (es) id that triggered the transition.
 *
 */
class GeoFenceTransitionsJobIntentService : JobIntentService() {

    companion object {
        /**
         * Uniquely identifies the job.
         */
        private const val JOB_ID: Int = 573

        /**
         * JobIntentService expects one fixed job id for all work of a given service class, so
         * every call passes the same JOB_ID.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, GeoFenceTransitionsJobIntentService::class.java, JOB_ID, intent)
        }
    }

    /**
     * Linear scan that returns the first entry whose androidId equals id, or null when none does,
     * which includes an empty list.
     */
    private fun findGeofenceById(data: List<APIGeofence>, id: String): APIGeofence? {
        for (item in data) {
            if (item.androidId == id) {
                return item
            }
        }

        return null
    }

    /**
     * Function to get the transition details and send the notification to the user  .
     */
    private fun handleTransitions(event: GeofencingEvent) {
        val geofences = RealmRepository.geofences
        val geofenceTransition = event.geofenceTransition
        // Enter and exit transitions fall through this check and post nothing; only dwell events
        // lead to notifications.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            val triggeringGeofences = event.triggeringGeofences
            for (triggeringGeofence in triggeringGeofences) {
                val requestId = triggeringGeofence.requestId
                // A request id with no matching stored geofence produces no notification, and the
                // loop moves on to the next triggering geofence.
                val geofence = findGeofenceById(geofences, requestId) ?: continue
                val intent = Intent(applicationContext, SplashActivity::class.java)
                intent.data = Navigator.buildTourUri(geofence.targetId)

                val stackBuilder = TaskStackBuilder.create(this)
                // The parent stack of SplashActivity is added before the target intent, so the
                // back stack behind the opened screen follows the parents declared for
                // SplashActivity.
                stackBuilder.addParentStack(SplashActivity::class.java)
                stackBuilder.addNextIntent(intent)

                // FLAG_IMMUTABLE is only available from API 23
                var resultPendingIntent: PendingIntent?
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    resultPendingIntent = stackBuilder.getPendingIntent(
                        0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                }

                val builder = NotificationCompat.Builder(this, "GeoFencing")
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(geofence.title)
                    .setContentText(geofence.body)
                    .setContentIntent(resultPendingIntent)

                val mNotificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Every notification uses id 0, so each one replaces any geofence notification
                // still shown. When one event matches several geofences, only the last match stays
                // visible.
                mNotificationManager.notify(0, builder.build())
            }
        }
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services.
     */
    override fun onHandleWork(intent: Intent) {
        Logger.info("onHandleIntent start")
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // An error event carries no usable transition, so only the text for its status code is
        // logged before returning.
        if (geofencingEvent.hasError()) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Logger.info("onHandleIntent $errorMessage")
            return
        }

        handleTransitions(geofencingEvent)
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Small icon used for the geofence notifications.
     */
    private fun getNotificationIcon(): Int {
        return R.drawable.ic_notification_icon
    }
}

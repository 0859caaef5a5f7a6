package com.ixnevel.chateaudeversaille.activity.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixnevel.chateaudeversaille.activity.geofencing.service.GeoFenceTransitionsJobIntentService

/**
 * Target of the geofences' PendingIntent: Location Services delivers each transition here, and
 * the work (finding the geofence and posting its notification) is handed to the job service.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        GeoFenceTransitionsJobIntentService.enqueueWork(context, intent)
    }
}

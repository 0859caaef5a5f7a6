// Stand-in for com.google.android.gms.location.GeofencingClient of Google Play services location:
// hands geofences to this stand-in's geofence monitor, which watches Android's LocationManager and
// delivers the transitions to the app's PendingIntent.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class GeofencingClient {
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Fails without fine location permission (SecurityException) or with location turned off
     * (GEOFENCE_NOT_AVAILABLE). A geofence with the id of one already monitored replaces it.
     */
    public Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new SecurityException("Geofencing needs ACCESS_FINE_LOCATION"));
        }
        GeofenceMonitor monitor = GeofenceMonitor.get(context);
        if (!monitor.isLocationEnabled()) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        monitor.add(geofencingRequest, pendingIntent);
        return Tasks.forResult((Void) null);
    }

    /** Ids not monitored are ignored. */
    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        GeofenceMonitor.get(context).remove(geofenceRequestIds);
        return Tasks.forResult((Void) null);
    }
}

// Stand-in for com.google.android.gms.location.FusedLocationProviderClient of Google Play services
// location, backed by Android's LocationManager: updates come from every provider but the passive
// one (only the passive one for PRIORITY_NO_POWER), the last location is the newest one the
// providers know. Without location permission the tasks fail with a SecurityException.
package com.google.android.gms.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each provider's fix reaches the callback as its own one-location result rather than as a merged
 * fused fix, so with GPS and network both on, a callback can get two results close together, and
 * numUpdates counts each of them.
 */
public class FusedLocationProviderClient {
    /** One listener per callback, whichever client registered it. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Activity activity) {
        this((Context) activity);
    }

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static SecurityException noPermission() {
        return new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
    }

    /** The newest location any provider knows, or null. */
    public Task<Location> getLastLocation() {
        if (!hasPermission()) return Tasks.forException(noPermission());
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null
                    || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    /**
     * Replaces an earlier request with the same callback. Updates run on the looper's thread, no
     * closer together than the fastest interval.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (!hasPermission()) return Tasks.forException(noPermission());
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) throw new IllegalStateException("Can't request location updates on a thread without a looper");
        LocationListener listener = new LocationListener() {
            private int remaining = request.getNumUpdates();

            @Override
            public void onLocationChanged(Location location) {
                synchronized (LISTENERS) {
                    if (LISTENERS.get(callback) != this) return;
                    if (--remaining <= 0) {
                        LISTENERS.remove(callback);
                        locationManager.removeUpdates(this);
                    }
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        boolean passiveOnly = request.getPriority() == LocationRequest.PRIORITY_NO_POWER;
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider) != passiveOnly) continue;
            // Asks every provider for the shorter of the two intervals, so updates may come as
            // often as the fastest interval even when no other app wants location; the real client
            // aims at the interval.
            locationManager.requestLocationUpdates(provider,
                    Math.min(request.getInterval(), request.getFastestInterval()),
                    0f, listener, target);
        }
        return Tasks.forResult((Void) null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult((Void) null);
    }
}

// Part of the stand-in for Google Play services location (com.google.android.gms.location): the
// geofence monitor. It keeps the registered geofences, listens to Android's LocationManager (every
// provider but the passive one) and sends each transition to the geofence's PendingIntent with the
// extras GeofencingEvent.fromIntent reads: ENTER and EXIT when a fix crosses the circle, DWELL
// when the device is still inside after the loitering delay. The first fix after registration
// (the last known one, if any, at once) reports what the request's initial trigger asks for.
// When location is turned off, the geofences are dropped and GEOFENCE_NOT_AVAILABLE is sent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geofences live only in this process's static monitor, so they are gone when the app process
 * dies, unlike Play services, which keeps monitoring and starts the app through the PendingIntent;
 * here every non-passive provider also runs at the shortest interval while any geofence is
 * registered.
 */
final class GeofenceMonitor implements LocationListener {
    private static final String TAG = "GeofenceMonitor";
    private static GeofenceMonitor instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private boolean listening;

    private static final class Entry {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        /** Null until the first fix after registration. */
        Boolean inside;
        Runnable dwell;

        Entry(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = expiresAt;
        }
    }

    private GeofenceMonitor(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static synchronized GeofenceMonitor get(Context context) {
        if (instance == null) instance = new GeofenceMonitor(context.getApplicationContext());
        return instance;
    }

    /** The monitored geofence with this id, or one that only knows its id. */
    static synchronized Geofence registeredOrBare(String requestId) {
        Entry entry = instance == null ? null : instance.entries.get(requestId);
        if (entry != null) return entry.geofence;
        return new CircularGeofence(requestId, 0, 0, 0, Geofence.NEVER_EXPIRE, 0, 0);
    }

    boolean isLocationEnabled() {
        return locationManager.isLocationEnabled();
    }

    /**
     * No limit is kept here, unlike Play services, which refuses more than 100 geofences per app
     * with GEOFENCE_TOO_MANY_GEOFENCES and more than five PendingIntents with
     * GEOFENCE_TOO_MANY_PENDING_INTENTS.
     */
    synchronized void add(GeofencingRequest request, PendingIntent pendingIntent) {
        long now = SystemClock.elapsedRealtime();
        List<Entry> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            CircularGeofence circle = (CircularGeofence) geofence;
            cancelDwell(entries.remove(circle.requestId));
            long expiresAt = circle.expirationDuration < 0 ? Long.MAX_VALUE : now + circle.expirationDuration;
            Entry entry = new Entry(circle, pendingIntent, request.getInitialTrigger(), expiresAt);
            entries.put(circle.requestId, entry);
            added.add(entry);
        }
        startListening();
        Location last = lastKnownLocation();
        if (last != null) evaluate(added, last);
    }

    synchronized void remove(List<String> requestIds) {
        for (String id : requestIds) {
            cancelDwell(entries.remove(id));
        }
        if (entries.isEmpty()) stopListening();
    }

    private void startListening() {
        if (listening) return;
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
        }
        listening = true;
    }

    private void stopListening() {
        if (!listening) return;
        locationManager.removeUpdates(this);
        listening = false;
    }

    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null
                    || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        evaluate(new ArrayList<>(entries.values()), location);
    }

    @Override
    public synchronized void onProviderDisabled(String provider) {
        if (locationManager.isLocationEnabled() || entries.isEmpty()) return;
        List<PendingIntent> targets = new ArrayList<>();
        for (Entry entry : entries.values()) {
            cancelDwell(entry);
            if (!targets.contains(entry.pendingIntent)) targets.add(entry.pendingIntent);
        }
        entries.clear();
        stopListening();
        for (PendingIntent target : targets) {
            Intent error = new Intent();
            error.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
            send(target, error);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    private void evaluate(List<Entry> candidates, Location location) {
        long now = SystemClock.elapsedRealtime();
        // Transitions of one fix going to the same PendingIntent are sent together.
        Map<PendingIntent, Map<Integer, ArrayList<String>>> reports = new LinkedHashMap<>();
        for (Entry entry : candidates) {
            if (entries.get(entry.geofence.requestId) != entry) continue;
            // Expiry is checked only when a fix arrives, so an expired geofence stays registered
            // and keeps the providers on until the next fix, where Play services drops it once its
            // duration runs out.
            if (now >= entry.expiresAt) {
                entries.remove(entry.geofence.requestId);
                cancelDwell(entry);
                continue;
            }
            CircularGeofence geofence = entry.geofence;
            boolean inside = geofence.contains(location);
            boolean first = entry.inside == null;
            if (!first && inside == entry.inside) continue;
            entry.inside = inside;
            if (inside) {
                if (wants(entry, first, Geofence.GEOFENCE_TRANSITION_ENTER, GeofencingRequest.INITIAL_TRIGGER_ENTER)) {
                    report(reports, entry, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
                if (wants(entry, first, Geofence.GEOFENCE_TRANSITION_DWELL, GeofencingRequest.INITIAL_TRIGGER_DWELL)) {
                    scheduleDwell(entry);
                }
            } else {
                cancelDwell(entry);
                if (wants(entry, first, Geofence.GEOFENCE_TRANSITION_EXIT, GeofencingRequest.INITIAL_TRIGGER_EXIT)) {
                    report(reports, entry, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> target : reports.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> transition : target.getValue().entrySet()) {
                sendTransition(target.getKey(), transition.getKey(), transition.getValue());
            }
        }
        if (entries.isEmpty()) stopListening();
    }

    /** On the first fix the initial trigger decides; later only the geofence's transition types. */
    private static boolean wants(Entry entry, boolean first, int transition, int initialTrigger) {
        if ((entry.geofence.transitionTypes & transition) == 0) return false;
        return !first || (entry.initialTrigger & initialTrigger) != 0;
    }

    private static void report(Map<PendingIntent, Map<Integer, ArrayList<String>>> reports, Entry entry, int transition) {
        Map<Integer, ArrayList<String>> byTransition = reports.get(entry.pendingIntent);
        if (byTransition == null) {
            byTransition = new LinkedHashMap<>();
            reports.put(entry.pendingIntent, byTransition);
        }
        ArrayList<String> ids = byTransition.get(transition);
        if (ids == null) {
            ids = new ArrayList<>();
            byTransition.put(transition, ids);
        }
        ids.add(entry.geofence.requestId);
    }

    private void scheduleDwell(Entry entry) {
        cancelDwell(entry);
        entry.dwell = () -> {
            synchronized (GeofenceMonitor.this) {
                if (entries.get(entry.geofence.requestId) != entry || !Boolean.TRUE.equals(entry.inside)) return;
                entry.dwell = null;
                ArrayList<String> ids = new ArrayList<>();
                ids.add(entry.geofence.requestId);
                sendTransition(entry.pendingIntent, Geofence.GEOFENCE_TRANSITION_DWELL, ids);
            }
        };
        handler.postDelayed(entry.dwell, entry.geofence.loiteringDelay);
    }

    private void cancelDwell(Entry entry) {
        if (entry != null && entry.dwell != null) {
            handler.removeCallbacks(entry.dwell);
            entry.dwell = null;
        }
    }

    private void sendTransition(PendingIntent target, int transition, ArrayList<String> requestIds) {
        Intent event = new Intent();
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        event.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
        send(target, event);
    }

    /** A PendingIntent that was cancelled takes its geofences with it. */
    private void send(PendingIntent target, Intent event) {
        try {
            target.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled, its geofences are dropped");
            for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                if (entry.pendingIntent.equals(target)) {
                    cancelDwell(entry);
                    it.remove();
                }
            }
        }
    }
}

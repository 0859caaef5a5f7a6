// Stand-in for com.google.android.gms.location.LocationServices of Google Play services location:
// the entry point to the location clients of this stand-in, which are backed by Android's
// LocationManager instead of the Google Play services app.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static GeofencingClient getGeofencingClient(Activity activity) {
        return new GeofencingClient(activity);
    }
}

// Stand-in for com.google.android.gms.location.LocationCallback of Google Play services location:
// receives the location updates asked for.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

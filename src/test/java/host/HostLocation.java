package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.time.Duration;

/**
 * What the device's position does: a GPS fix at a place (the location stand-ins and the geofence
 * monitor listen to Android's LocationManager), and time passing on the app's clock while the
 * device stays there (a geofence's dwell).
 */
public final class HostLocation {
    private HostLocation() {
    }

    /** A GPS fix at that latitude and longitude, 5 m accurate. */
    public static void at(AppHost host, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.settle();
    }

    /** Lets that many minutes pass on the app's clock (the main thread's timers run). */
    public static void stay(AppHost host, long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        host.settle();
    }
}

package host;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services app on the device, as the client library sees it: present
 * and up to date. Robolectric has no such app, so the library would report it missing and the
 * app's location paths that check for it would never run. The location and geofencing calls
 * themselves go to the stand-in in stubs/java. Registered in robolectric.properties.
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailabilityLight", isInAndroidSdk = false)
public class HostPlayServices {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0; // ConnectionResult.SUCCESS
    }
}

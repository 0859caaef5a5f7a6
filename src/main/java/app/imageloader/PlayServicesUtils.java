/*
 * Returns true only when Google Play services report 0, ConnectionResult.SUCCESS, for the given
 * activity.
 */
package app.imageloader;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;

public final class PlayServicesUtils {
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0;
    }
}

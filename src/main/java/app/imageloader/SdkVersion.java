/*
 * Tells whether the device runs API level 21, Android 5.0, or later.
 */
package app.imageloader;

import android.os.Build;

public final class SdkVersion {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }
}

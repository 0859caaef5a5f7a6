/*
 * Reports whether a runtime permission is granted, by checking that
 * ContextCompat.checkSelfPermission returns PERMISSION_GRANTED.
 */
package app.imageloader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    public static boolean hasPermission(Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}

package device

import android.content.res.Resources

object DeviceModeHelper {

    /**
     * Same rule as the is_tablet resource (values-sw600dp), read from the system configuration so
     * that no context is needed.
     */
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}

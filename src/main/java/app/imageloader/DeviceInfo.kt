/*
 * Reports facts about the device: the model, the OS release, the screen size in
 * orientation-independent order, whether it is a phone or a tablet, and whether a location lies
 * near the map centre. Every member is a stateless lookup on the platform, on a boolean resource,
 * or on GeoDistance and MapHelper.
 */
package app.imageloader

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.location.Location
import android.os.Build
import android.view.WindowManager
import com.ixnevel.chateaudeversaille.activity.R
import app.geo.GeoDistance
import app.map.MapHelper

object DeviceInfo {

    fun getModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE.toString()

    /**
     * getRealSize gives the size in the current rotation. Swapping the values back in landscape
     * yields portrait order, so a landscape reading of 1920 by 1080 returns 1080x1920.
     */
    @Suppress("DEPRECATION")
    fun getScreenSize(context: Context): String {
        val orientation = context.resources.configuration.orientation
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay

        val point = Point()
        display.getRealSize(point)

        val realWidth = point.x
        val realHeight = point.y
        return widthFor(realWidth, realHeight, orientation).toString() + "x" + heightFor(realWidth, realHeight, orientation).toString()
    }

    fun getDeviceType(context: Context): String = if (context.resources.getBoolean(R.bool.is_tablet)) "tablet" else "smartphone"

    /**
     * Any orientation other than portrait, including an undefined one, is treated as landscape and
     * swapped.
     */
    private fun widthFor(width: Int, height: Int, orientation: Int): Int = if (orientation == Configuration.ORIENTATION_PORTRAIT) width else height

    private fun heightFor(width: Int, height: Int, orientation: Int): Int = if (orientation == Configuration.ORIENTATION_PORTRAIT) height else width

    /**
     * Is the user near the site ?
     */
    fun isNearUser(userLocation: Location?): Boolean {
        // When no location is known, the user counts as not near.
        if (userLocation == null) {
            return false
        }
        val currentUserLocation = com.mapbox.geojson.Point.fromLngLat(userLocation.longitude, userLocation.latitude)
        val distance = GeoDistance.distanceBetween(currentUserLocation, MapHelper.getMapCenter())
        // The bound is exclusive, in kilometres as GeoDistance.distanceBetween returns them.
        return distance < 1.2
    }
}

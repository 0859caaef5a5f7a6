package app.location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * The device location through the fused location provider, for the map and search screens.
 *
 * - [listener] gets every fix while updates run: [start] begins them, [pause] stops them and
 *   [resume] restarts them if [start] was called.
 * - [requestLocation] delivers one location (the last known one, else the next fix) to its
 *   callback, or to [lastLocationListener] when called without one.
 *
 * Nothing is asked without the location permission: the screens ask for it first.
 */
class LocationUpdater(private val activity: Activity) {

    var listener: ((Location) -> Unit)? = null

    var lastLocationListener: ((Location) -> Unit)? = null

    private val client = LocationServices.getFusedLocationProviderClient(activity)

    private var started = false
    private var updating = false

    private val updatesCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { location -> listener?.invoke(location) }
        }
    }

    fun start() {
        started = true
        startUpdates()
    }

    fun resume() {
        if (started) startUpdates()
    }

    fun pause() {
        if (updating) {
            client.removeLocationUpdates(updatesCallback)
            updating = false
        }
    }

    @JvmOverloads
    fun requestLocation(callback: ((Location) -> Unit)? = null) {
        if (!hasPermission()) return
        val target = callback ?: lastLocationListener ?: return
        client.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                target(location)
            } else if (hasPermission()) {
                val request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(1)
                client.requestLocationUpdates(request, object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) {
                        client.removeLocationUpdates(this)
                        result.lastLocation?.let(target)
                    }
                }, Looper.getMainLooper())
            }
        }
    }

    private fun startUpdates() {
        if (updating || !hasPermission()) return
        val request = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL_MS)
            .setFastestInterval(FASTEST_INTERVAL_MS)
        client.requestLocationUpdates(request, updatesCallback, Looper.getMainLooper())
        updating = true
    }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    companion object {
        private const val UPDATE_INTERVAL_MS = 10_000L
        private const val FASTEST_INTERVAL_MS = 5_000L
    }
}

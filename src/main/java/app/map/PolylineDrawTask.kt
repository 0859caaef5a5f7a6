package app.map

import android.os.AsyncTask
import app.log.Logger
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager

/**
 * Parses a route's polyline off the main thread, then draws it with MapHelper.addPolylines. The
 * polyline is GeoJSON (a FeatureCollection, a Feature or a bare geometry) or an encoded polyline
 * (precision 5).
 */
@Suppress("DEPRECATION")
class PolylineDrawTask(
    private val rawPolyline: String,
    private val mapBoxMap: MapboxMap?,
    private val lineAnnotationManager: PolylineAnnotationManager?
) : AsyncTask<Void, Void, FeatureCollection?>() {

    override fun doInBackground(vararg params: Void?): FeatureCollection? = try {
        val raw = rawPolyline.trim()
        if (raw.startsWith("{")) {
            when {
                raw.contains("\"FeatureCollection\"") -> FeatureCollection.fromJson(raw)
                raw.contains("\"Feature\"") -> FeatureCollection.fromFeature(Feature.fromJson(raw))
                else -> FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromJson(raw)))
            }
        } else {
            FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromPolyline(raw, 5)))
        }
    } catch (e: Exception) {
        Logger.warn("Can't read route polyline: %s", e.message)
        null
    }

    override fun onPostExecute(result: FeatureCollection?) {
        result?.let { MapHelper.addPolylines(mapBoxMap, lineAnnotationManager, it) }
    }
}

/*
 * Maps a route's map layer to a localized place label: garden level and first floor get dedicated
 * strings, and every other layer falls back to the outside label. A null TextView is tolerated.
 */
package app.imageloader

import android.widget.TextView
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

object RoutePlaceLabels {
    val apartmentRouteId = 2

    @JvmStatic
    fun setPlaceLabel(apiRoute: APIRoute, placeLabel: TextView?) {
        val pathLayer = apiRoute.mapLayer()
        var placeNameIdentifier: Int = R.string.path_place_outside
        when (pathLayer) {
            APIMapLayer.GARDENLEVEL -> {
                placeNameIdentifier = R.string.path_place_garden
            }
            APIMapLayer.FIRSTFLOOR -> {
                placeNameIdentifier = R.string.path_place_first_floor
            }
            else -> {
                placeNameIdentifier = R.string.path_place_outside
            }
        }
        val resources = placeLabel?.resources
        // With a null label, both the resource lookup and the assignment are skipped.
        placeLabel?.text = resources?.getString(placeNameIdentifier)
    }

}

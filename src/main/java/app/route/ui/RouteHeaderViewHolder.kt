/*
 * Looks up the header's text views once at construction, and bind fills them from an APIRoute.
 */
package app.route.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.DateFormatUtils
import app.imageloader.RoutePlaceLabels
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

/**
 * Header of the route detail on tablets (item_path_detail_header): title, subtitle, floor label,
 * duration and number of stations.
 */
class RouteHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    private val level: TextView = itemView.findViewById(R.id.level)
    private val hour: TextView = itemView.findViewById(R.id.hour)
    private val numberOfStations: TextView = itemView.findViewById(R.id.number_of_stations)

    fun bind(route: APIRoute?) {
        // A null route leaves a recycled holder showing the previous route's texts.
        if (route == null) return
        title.text = route.title
        subtitle.text = route.subtitle
        // RoutePlaceLabels writes the floor label into the level view itself.
        RoutePlaceLabels.setPlaceLabel(route, level)
        hour.text = DateFormatUtils.formatDuration(route.duration)
        // Shows the station count as a plain number, e.g. a route with 12 stations shows "12".
        numberOfStations.text = route.stations.size.toString()
    }
}

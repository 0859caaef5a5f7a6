/*
 * Shows one SearchZoneView per element of zones, or none when zones is null, and checks the row
 * equal to selectedZone. The type is 1 when subZoneTitle is non-blank and 0 otherwise; both use
 * the same layout, and the type only reaches setData.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ViewInflater
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchZoneView

/**
 * Adapter to display zone list, with/without notes.
 */
class ZoneAdapter(private val context: Context, private val zones: ArrayList<SearchZoneItem>?) : RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder>() {

    companion object {

        val zoneViewType: Int = 0
        private val zoneWithNoteViewType: Int = 1
    }

    private var selectedZone: SearchZoneItem? = null

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        val searchZoneView: SearchZoneView = holder.itemView as SearchZoneView

        // The bounds check leaves the view unfilled if positions outrun the list.
        if (zones != null && position < zones.size) {
            searchZoneView.setData(zones[position], this.getItemViewType(position))
            // Selection uses SearchZoneItem equality, not an id or title comparison.
            searchZoneView.setChecked(zones[position] == selectedZone)
        }

        // Clicks are wired only when the context implements the listener.
        if (context is SearchZoneView.ZoneClickListener) {
            searchZoneView.setCallback(context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        val zoneView: View = ViewInflater.inflateFromParent(parent, R.layout.item_search_zone)
        return ZoneViewHolder(zoneView)
    }

    /**
     * A null argument is ignored, so the selection can change but never be cleared.
     */
    fun setSelectedZone(selectedZone: SearchZoneItem?) {
        if (selectedZone != null) {
            this.selectedZone = selectedZone
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        if (zones != null) {
            return zones.size
        }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        val subZoneTitle: String? = zones?.getOrNull(position)?.subZoneTitle
        // A null or whitespace-only title both give the plain zone type.
        return if (subZoneTitle == null || subZoneTitle.isBlank()) zoneViewType else zoneWithNoteViewType
    }

    class ZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Builds one flat list for a search screen: a header marker, the zones, a divider marker, a filter
 * header marker, and then each section's categories, padded with filler markers to a multiple of
 * four. Int markers 0 to 3 and the element classes map to view types in getItemViewType,
 * onCreateViewHolder inflates a layout per type, and onBindViewHolder fills zone and category
 * rows. A zone counts as selected when its area id and display title match selectedZone. A
 * category is checked when categoriesId contains its id, or when categoriesId is null. The list is
 * built once in init; later calls only change the selection state and refresh.
 */
package app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.RealmRepository
import app.imageloader.ViewInflater
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchZoneView
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterHeaderView
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterView
import com.ixnevel.chateaudeversaille.activity.fragments.tablet.SearchFilterFragment
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory
import com.ixnevel.chateaudeversaille.activity.model.section.APICategorySection
import io.realm.RealmResults

class SearchAdapter2(private val context: Context, private val filterFragment: SearchFilterFragment, private var categoriesId: ArrayList<Int>?, data: ArrayList<SearchZoneItem>?) : RecyclerView.Adapter<SearchAdapter2.SearchViewHolder>() {

    companion object {

        /**
         * Only zoneViewType, filterCategoryViewType and fillerViewType are readable outside this
         * class.
         */
        private val headerViewType: Int = 1
        val zoneViewType: Int = 2
        private val zoneSelectedViewType: Int = 3
        private val dividerViewType: Int = 4
        private val filterHeaderViewType: Int = 5

        val filterCategoryViewType: Int = 6

        // Add an empty element to simulate an empty column.
        val fillerViewType: Int = 7
    }

    /**
     * zones keeps the constructor data for selectZone, while items is the list actually bound.
     */
    private val zones: ArrayList<SearchZoneItem>
    private var selectedZone: SearchZoneItem? = null
    private val items: ArrayList<Any>
    private val sections: RealmResults<APICategorySection>

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        when (holder.itemViewType) {
            // These rows carry no data, so binding leaves them as inflated; fillers thus stay
            // empty cells.
            headerViewType, dividerViewType, fillerViewType -> {
                // Nothing to do since the header and the section are already placed at the correct position.
            }

            zoneViewType, zoneSelectedViewType -> {
                val searchZoneView: SearchZoneView = holder.itemView as SearchZoneView
                // getOrNull guards the index; if the element is not a zone, the view is left
                // unfilled, though the callback below is still set.
                val item: Any? = items.getOrNull(position)
                if (item is SearchZoneItem) {
                    val zone: SearchZoneItem = item
                    searchZoneView.setData(zone, getItemViewType(position))
                    var isSelected: Boolean = false
                    // The local copy lets the smart cast work on the mutable field.
                    val selectedZone = selectedZone
                    // A match needs a non-null apiArea, the same area id and the same
                    // displayTitle, so two zones of one area with different titles stay distinct.
                    if (selectedZone?.apiArea != null && selectedZone.apiArea!!.id == zone.apiArea.id && selectedZone.displayTitle == zone.displayTitle) {
                        isSelected = true
                    }

                    searchZoneView.setChecked(isSelected)
                }

                // The click callback is set only when the context implements the listener;
                // otherwise the adapter wires no zone clicks.
                if (context is SearchZoneView.ZoneClickListener) {
                    searchZoneView.setCallback(context)
                }
            }

            filterCategoryViewType -> {
                val filterZoneView: SearchFilterView = holder.itemView as SearchFilterView

                val categoryObject: Any? = items.getOrNull(position)
                if (categoryObject is APICategory) {
                    val category: APICategory = categoryObject
                    filterZoneView.setData(category)
                    var checked: Boolean = false
                    // A null categoriesId means no filter, so every category is checked; with [4,
                    // 7], only ids 4 and 7 are checked.
                    categoriesId.let {
                        if (it == null || it.contains(category.id)) {
                            checked = true
                        }
                    }

                    filterZoneView.setChecked(checked)
                    filterZoneView.setCallback(this.filterFragment)
                }

                filterZoneView.setCallback(this.filterFragment)
            }

            filterHeaderViewType -> {
                val filterHeaderView: SearchFilterHeaderView = holder.itemView as SearchFilterHeaderView
                filterHeaderView.setCallback(this.filterFragment)
            }

            else -> throw IllegalArgumentException("No data to view to viewholder for position : " + holder.itemViewType)
        }
    }

    /**
     * Fillers use the category layout, and since binding gives them no data, they keep that
     * layout's default look.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        if (viewType == headerViewType) {
            val headerView: View = ViewInflater.inflateFromParent(parent, R.layout.item_zone_header)
            return SearchViewHolder(headerView)
        } else if (viewType == zoneViewType || viewType == zoneSelectedViewType) {
            val zoneView: View = ViewInflater.inflateFromParent(parent, R.layout.item_search_zone)
            return SearchViewHolder(zoneView)
        } else if (viewType == dividerViewType) {
            val dividerView: View = ViewInflater.inflateFromParent(parent, R.layout.item_search_divider)
            return SearchViewHolder(dividerView)
        } else if (viewType == filterHeaderViewType) {
            val filterHeaderView: View = ViewInflater.inflateFromParent(parent, R.layout.item_filter_header)
            return SearchViewHolder(filterHeaderView)
        } else if (viewType == fillerViewType || viewType == filterCategoryViewType) {
            val filterZoneView: View = ViewInflater.inflateFromParent(parent, R.layout.item_filter_category)
            return SearchViewHolder(filterZoneView)
        }

        throw IllegalArgumentException("No holder to create for the view type : " + viewType)
    }

    /**
     * The previous list object is emptied in place before the swap, and then every row is rebound
     * so each checkbox follows the new ids.
     */
    fun setCategoriesId(categoriesId: ArrayList<Int>) {
        this.categoriesId?.clear()
        this.categoriesId = categoriesId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: items[0] is 0, so it is the header. An unknown Int or class gets RecyclerView's
     * default type 0, which onCreateViewHolder rejects with IllegalArgumentException.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType: Int = 0
        val item: Any? = items.getOrNull(position)
        if (item is SearchZoneItem) {
            // Zones with a sub-zone title get zoneSelectedViewType; both zone types share one
            // layout.
            viewType = if (item.hasSubZoneTitle()) zoneSelectedViewType else zoneViewType
        } else if (item is Int) {
            when (item) {
                0 -> viewType = headerViewType
                1 -> viewType = dividerViewType
                2 -> viewType = filterHeaderViewType
                3 -> viewType = fillerViewType
                else -> viewType = super.getItemViewType(position)
            }
        } else {
            viewType = if (item is APICategory) filterCategoryViewType else super.getItemViewType(position)
        }
        return viewType
    }

    /**
     * A null argument is ignored, so this cannot clear the selection.
     */
    fun setSelectedZone(selectedZone: SearchZoneItem?) {
        if (selectedZone != null) {
            this.selectedZone = selectedZone
            notifyDataSetChanged()
        }
    }

    fun selectZone(displayTitle: String?) {
        // The first zone with an equal title is selected; with no match, the selection is
        // unchanged.
        for (zone in zones) {
            if (zone.displayTitle == displayTitle) {
                setSelectedZone(zone)
                break
            }
        }
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        this.zones = ArrayList()
        if (data != null) {
            this.zones.addAll(data)
        }
        this.items = ArrayList()
        this.sections = RealmRepository.allSections

        items.add(0) // Search header type
        if (data != null) {
            items.addAll(this.zones)
        }
        items.add(1) // Divider
        items.add(2) // Filter header

        for (index in sections.indices) {
            // The !! throws if the repository returns a null section.
            val section: APICategorySection = sections[index]!!
            items.addAll(section.getCategories())

            // Simulate symmetric look by splitting the categories by rows.
            val columnCount: Int = 4
            val categoryCount: Int = section.getCategories().size
            // Example: 10 categories give 10 % 4 = 2, so 4 − 2 = 2 fillers are added, making three
            // full rows of four; 8 categories add none.
            var missingCategories: Int = categoryCount % columnCount
            if (missingCategories != 0) {
                missingCategories = columnCount - missingCategories
                if (missingCategories > 0) {
                    for (i in 0..<missingCategories) {
                        items.add(3) // Filler
                    }
                }
            }
        }
    }
}

/*
 * Shows the tablet search filter as a four-column grid of zones and categories, backed by
 * SearchAdapter2. Areas are read from Realm once, turned into zone entries and then handed to a
 * new adapter. Area 4 is expanded into four entries, and its esplanade entry is selected in the
 * host straight away. Category choices are kept in categoriesId, which starts as a fixed default
 * set. Each change is pushed to the adapter and to SearchDrawerActivity, and the header's
 * display-all state is posted on EventBus. The host activity must be a SearchDrawerActivity,
 * because every handler casts to it.
 */
package com.ixnevel.chateaudeversaille.activity.fragments.tablet

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.SearchAdapter2
import app.data.RealmRepository

import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.activities.tablet.SearchDrawerActivity
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterHeaderView
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterView
import com.ixnevel.chateaudeversaille.activity.fragments.BaseFragment
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory
import com.ixnevel.chateaudeversaille.activity.model.zone.APIArea

import io.realm.RealmChangeListener
import io.realm.RealmResults

import org.greenrobot.eventbus.EventBus

class SearchFilterFragment : BaseFragment(), SearchFilterHeaderView.SearchFilterHeaderCallback, SearchFilterView.SearchFilterViewCallback {

    private var mRecyclerView: RecyclerView? = null
    private var mLayoutManager: GridLayoutManager? = null
    private var mAdapter:SearchAdapter2? = null
    /**
     * Only this fragment can assign it. The display-all and refresh handlers replace the whole
     * list rather than editing it.
     */
    var categoriesId: ArrayList<Int>? = null
        private set
    /**
     * Zone entries are appended by zonesCallback and never cleared.
     */
    private var mZoneData: ArrayList<SearchZoneItem>? = null
    private var zones: RealmResults<APIArea>? = null
    private var mAllCategories:RealmResults<APICategory>? =  null


    override fun getLayoutId(): Int {
        return R.layout.fragment_search_first
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mLayoutManager = GridLayoutManager(activity!!.applicationContext, NUMBER_OF_COLUMNS)
        mRecyclerView!!.layoutManager = mLayoutManager
        // Category and filler cells take one column, every other row spans the full width
        mLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The lookup reads mAdapter, which is first assigned when zonesCallback runs at the
            // end of onViewCreated.
            override fun getSpanSize(position: Int): Int {
                if (mAdapter!!.getItemViewType(position) == SearchAdapter2.filterCategoryViewType || mAdapter!!.getItemViewType(position) == SearchAdapter2.fillerViewType) {
                    return 1
                }
                return NUMBER_OF_COLUMNS
            }
        }
        mAllCategories = RealmRepository.categories
        // These are the default selected category ids; onRefreshClick restores the same five.
        categoriesId = arrayListOf(1, 8, 9, 28, 29)
        mZoneData = arrayListOf()
        zones = RealmRepository.sortedAreas

        zones!!.addChangeListener(zonesCallback)
        // The callback is registered and then run at once, so the list is built from whatever the
        // results hold at this point.
        zonesCallback.onChange(zones!!)
    }

    private val zonesCallback = object : RealmChangeListener<RealmResults<APIArea>> {
        override fun onChange(t: RealmResults<APIArea>) {
            // Removing the listener first makes the callback run only once. Since mZoneData is
            // only ever appended to, a second run would duplicate every entry.
            zones?.removeChangeListener(this)
            zones?.let {
                for (i in 0 until it.size) {
                    val area = it.getOrNull(i)
                    if (area != null) {
                        // Area 4 is split into several sub-zone entries
                        if (area.id == 4) {
                            val esplanade = SearchZoneItem(area, getString(R.string.search_castle_outside), true, true)
                            // Area 4 yields an untitled entry followed by the outside, garden and
                            // first-floor entries, in that order.
                            mZoneData?.add(SearchZoneItem(area, null, false, false))
                            mZoneData?.add( esplanade)
                            mZoneData?.add(SearchZoneItem(area, getString(R.string.search_castle_garden), true, false))
                            mZoneData?.add(SearchZoneItem(area, getString(R.string.search_castle_first_floor), true, false))
                            (activity as SearchDrawerActivity).onZoneClick(esplanade)
                        } else {
                            mZoneData?.add(SearchZoneItem(area, null, true, true))
                        }
                    }
                }
            }
            // The adapter is only built while an activity is attached; otherwise mAdapter stays
            // null.
            activity?.let { mAdapter = SearchAdapter2(it, this@SearchFilterFragment, categoriesId, mZoneData) }
            if (mRecyclerView != null) mRecyclerView?.adapter = mAdapter
            init()
        }
    }

    fun setCurrentZone(currentZone: SearchZoneItem) {
        if (mAdapter != null) mAdapter!!.setSelectedZone(currentZone)
    }

    fun setCurrentZone(currentZoneLabel: String) {
        if (mAdapter != null) mAdapter!!.selectZone(currentZoneLabel)
    }

    /**
     * The first entry whose area id matches is selected; for area 4 this is the untitled entry. A
     * null area matches nothing, and the selection is left as it was.
     */
    fun setCurrentZone(currentZone: APIArea?) {
        mZoneData?.let {
            for (zone in it) {
                if (currentZone?.id == zone.apiArea.id) {
                    mAdapter!!.setSelectedZone(zone)
                    break
                }
            }
        }
    }

    /**
     * Sends the host a zone click for the area 4 entry titled with the outside string. If area 4
     * is absent, nothing is sent.
     */
    fun init() {
        mZoneData?.let {
            for (item in it) {
                if (item.apiArea.id == 4) {
                    if (item.displayTitle == getString(R.string.search_castle_outside)) {
                        (activity as SearchDrawerActivity).onZoneClick(item)
                    }
                }
            }
        }
    }

    override fun onDisplayAll(displayAll: Boolean) {
        // The selection is rebuilt from empty. True fills it with every category id, skipping
        // duplicates; false leaves it empty.
        categoriesId = arrayListOf()
        if (displayAll) {
            mAllCategories!!.forEach {
                if (!categoriesId!!.contains(it.id)) categoriesId!!.add(it.id)
            }
        }
        categoriesId?.let { mAdapter!!.setCategoriesId(it) }
        (activity as SearchDrawerActivity).onFilterViewClick(categoriesId!!)
    }

    override fun onFilterViewClick(selected: Boolean, category: APICategory?) {
        // A null selection is replaced by an empty list before the toggle.
        if (categoriesId == null) categoriesId = arrayListOf()


        if (selected) {
            // Adding an id that is already present, or removing one that is absent, leaves the
            // list unchanged.
            if (!categoriesId!!.contains(category!!.id)) categoriesId!!.add(category.id)
        } else {
            if (categoriesId!!.contains(category!!.id)) categoriesId!!.remove(category.id)
        }

        val total = categoriesId!!.size
        // Only the counts are compared, not which ids are chosen. With 12 categories, 12 selected
        // posts true and 11 posts false.
        if (total == mAllCategories!!.size) {
            EventBus.getDefault().post(SearchFilterHeaderView.DisplayAllEvent(true))
        } else {
            EventBus.getDefault().post(SearchFilterHeaderView.DisplayAllEvent(false))
        }

        (activity as SearchDrawerActivity).onFilterViewClick(categoriesId!!)
    }

    /**
     * Restores the default five ids and posts false for display-all, whatever the total category
     * count.
     */
    override fun onRefreshClick() {
        categoriesId = arrayListOf()
        categoriesId!!.add(1)
        categoriesId!!.add(8)
        categoriesId!!.add(9)
        categoriesId!!.add(28)
        categoriesId!!.add(29)
        categoriesId?.let { mAdapter!!.setCategoriesId(it) }
        EventBus.getDefault().post(SearchFilterHeaderView.DisplayAllEvent(false))
        (activity as SearchDrawerActivity).onFilterViewClick(categoriesId!!)
    }

    companion object {
        /**
         * A category or filler cell takes one column, so four fit in a row.
         */
        private const val NUMBER_OF_COLUMNS = 4
        fun newInstance(): SearchFilterFragment {
            return SearchFilterFragment()
        }
    }
}

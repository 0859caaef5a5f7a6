package com.ixnevel.chateaudeversaille.activity.activities.tablet

import android.app.Activity
import android.content.Intent
import android.view.Menu
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.fragments.tablet.SearchFilterFragment

/**
 * Tablet site map: the map of the phone screen with a side panel (SearchFilterFragment) listing
 * the zones and the categories, in place of the zone drop-down and the filter screen.
 */
class SearchDrawerActivity : com.ixnevel.chateaudeversaille.activity.activities.phone.SearchDrawerActivity() {

    private var mSearchFilterFragment: SearchFilterFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_drawer_search_tablet
    }

    override fun initViews() {
        super.initViews()
        val fragment = SearchFilterFragment.newInstance()
        mSearchFilterFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.search_panel_container, fragment).commit()
    }

    /**
     * A zone picked in the panel (or chosen at start) is shown on the map and marked in the panel.
     */
    override fun onZoneClick(item: SearchZoneItem) {
        super.onZoneClick(item)
        if (item != null) {
            mSearchFilterFragment?.setCurrentZone(item)
        }
    }

    /**
     * The categories picked in the panel take the same way as the filter screen's result.
     */
    fun onFilterViewClick(categoriesId: ArrayList<Int>) {
        val data = Intent()
        data.putIntegerArrayListExtra("data_returned", categoriesId)
        onActivityResult(FILTER_REQUEST_CODE, Activity.RESULT_OK, data)
    }

    /**
     * The zones are always listed in the panel: there is no drop-down to open or close.
     */
    override fun animateToggleZone() {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The panel holds the filter.
        menu.findItem(R.id.filter)?.isVisible = false
        return true
    }

    companion object {
        // Request code of Navigator.openFilter
        private const val FILTER_REQUEST_CODE = 1
    }
}

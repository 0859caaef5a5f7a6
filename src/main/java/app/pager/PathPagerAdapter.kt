/*
 * Serves two fixed pages, routes at position 0 and favourites at any other position, each titled
 * from a string resource. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is
 * resumed.
 */
package app.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.fragments.PathFavoriteFragment
import com.ixnevel.chateaudeversaille.activity.fragments.PathListFragment

/**
 * The two tabs of the Visit screen: the routes (with their downloads) and the favourites.
 */
class PathPagerAdapter(private val context: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so a
     * fresh instance each time is expected.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) PathListFragment.newInstance() else PathFavoriteFragment.newInstance()

    /**
     * Must match the two cases handled in getItem and getPageTitle.
     */
    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (position == 0) R.string.path_tab_routes else R.string.path_tab_favorites)
}

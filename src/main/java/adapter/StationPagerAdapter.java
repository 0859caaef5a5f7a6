package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixnevel.chateaudeversaille.activity.fragments.StationFragment;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * One StationFragment page per station of the route, in the route's order. getFragments holds
 * the page made for each position, or null until the pager has made it (a page has no view before
 * then, so the screen can't reach into it).
 */
public class StationPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final APIRoute route;

    public StationPagerAdapter(APIRoute route, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.route = route;
        if (route != null) {
            for (APIPlace station : route.getStations()) {
                fragments.add(null);
            }
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment page = StationFragment.Companion.newInstance(route.getStations().get(position), route.getId());
        fragments.set(position, page);
        return page;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

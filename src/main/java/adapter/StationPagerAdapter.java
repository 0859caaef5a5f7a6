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
 * One StationFragment page per station of the route, in the route's order. The pages are made
 * up front so that the screen can reach the page at a position (getFragments).
 */
public class StationPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public StationPagerAdapter(APIRoute route, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        if (route != null) {
            for (APIPlace station : route.getStations()) {
                fragments.add(StationFragment.Companion.newInstance(station, route.getId()));
            }
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

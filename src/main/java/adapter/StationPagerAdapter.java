package adapter;

import android.view.ViewGroup;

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
 * the page the pager holds at each position, or null while it holds none there (such a page has no
 * view, so the screen can't reach into it).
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

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.set(position, null);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Feeds the tutorial's pages to a pager. getItem builds the TourGuideFragment for positions 0 to
 * 3, and FragmentPagerAdapter keeps the pages it has created in the fragment manager.
 */
package app.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixnevel.chateaudeversaille.activity.fragments.TourGuideFragment;

/**
 * The four pages of the tour guide tutorial.
 */
public class TourGuidePagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 4;

    public TourGuidePagerAdapter(Context context, FragmentManager fragmentManager) {
        // Only the visible page is resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TourGuideFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}

/*
 * Feeds the information screen's pager three fragments and their tab titles. The constructor picks
 * the phone or tablet variants from R.bool.is_phone, and getItem hands out the fragments built up
 * front. instantiateItem then overwrites the held fields with the fragment the FragmentManager
 * actually attaches. Once a page has been instantiated, its getter returns the attached fragment.
 */
package pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.fragments.InformationScheduleFragment;
import com.ixnevel.chateaudeversaille.activity.fragments.phone.InformationAccessFragmentPhone;
import com.ixnevel.chateaudeversaille.activity.fragments.phone.InformationAdviceFragmentPhone;
import com.ixnevel.chateaudeversaille.activity.fragments.tablet.InformationAccessFragmentTablet;
import com.ixnevel.chateaudeversaille.activity.fragments.tablet.InformationAdviceFragmentTablet;

/**
 * The three tabs of the information screen: 0 opening hours, 1 access, 2 advice. On tablets
 * (R.bool.is_phone false) access and advice are the two-pane fragments.
 * The fragments are made up front so that the screen can hand them data before the pager shows
 * them; when the pager restores fragments it kept, those replace them.
 */
public class InformationPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private InformationScheduleFragment mScheduleFragment;
    private Fragment mAccessFragment;
    private Fragment mAdviceFragment;

    public InformationPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
        // Read once. Fragments restored later in instantiateItem are typed only as Fragment, so
        // access and advice may be either variant.
        boolean phone = context.getResources().getBoolean(R.bool.is_phone);
        mScheduleFragment = InformationScheduleFragment.newInstance();
        mAccessFragment = phone ? InformationAccessFragmentPhone.newInstance() : InformationAccessFragmentTablet.newInstance();
        mAdviceFragment = phone ? InformationAdviceFragmentPhone.newInstance() : InformationAdviceFragmentTablet.newInstance();
    }

    public InformationScheduleFragment getScheduleFragment() {
        return mScheduleFragment;
    }

    public Fragment getAccessFragment() {
        return mAccessFragment;
    }

    public Fragment getAdviceFragment() {
        return mAdviceFragment;
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position. Any position other than 0 or 1 gets the advice fragment.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return mScheduleFragment;
            case 1:
                return mAccessFragment;
            default:
                return mAdviceFragment;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super either finds a fragment already in the FragmentManager, for instance after the
        // activity is recreated, or adds the one from getItem. Storing the result keeps the
        // getters pointing at the attached instance, not an unattached one from the constructor.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                mScheduleFragment = (InformationScheduleFragment) fragment;
                break;
            case 1:
                mAccessFragment = fragment;
                break;
            default:
                mAdviceFragment = fragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; a higher count would map every extra
        // position to the advice fragment and title.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.info_tab_schedule);
            case 1:
                return mContext.getString(R.string.info_tab_access);
            default:
                return mContext.getString(R.string.info_tab_advice);
        }
    }
}

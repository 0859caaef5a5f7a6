/*
 * One onboarding page showing an image, a title and a description. newInstance stores the page
 * position in the arguments under the class's simple name. onViewCreated reads it back to choose
 * the page's content.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;

public class TourGuideFragment extends BaseFragment {

    /**
     * Also serves as the argument key for the page position.
     */
    private final static String TAG = TourGuideFragment.class.getSimpleName();

    private ImageView mThumbnail;

    private TextView mTitle;

    private TextView mDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tour_guide;
    }

    public static TourGuideFragment newInstance(final int pPosition) {
        TourGuideFragment tourGuideFragment = new TourGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAG, pPosition);
        tourGuideFragment.setArguments(bundle);
        return tourGuideFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments, so the fragment must be built with newInstance.
        final int position = getArguments().getInt(TAG);
        mThumbnail = view.findViewById(R.id.image);
        mTitle = view.findViewById(R.id.title);
        mDescription = view.findViewById(R.id.description);

        // Positions 0 to 3 select the four tutorial screens; any other value leaves the views as
        // inflated from the layout.
        switch (position) {
            case 0:
                mThumbnail.setImageResource(R.drawable.onboarding_1);
                mTitle.setText(getText(R.string.tuto_screen_1_title));
                mDescription.setText(getText(R.string.tuto_screen_1_description));
                break;

            case 1:
                mThumbnail.setImageResource(R.drawable.onboarding_2);
                mTitle.setText(getText(R.string.tuto_screen_2_title));
                mDescription.setText(getText(R.string.tuto_screen_2_description));
                break;

            case 2:
                mThumbnail.setImageResource(R.drawable.onboarding_3);
                mTitle.setText(getText(R.string.tuto_screen_3_title));
                mDescription.setText(getText(R.string.tuto_screen_3_description));
                break;

            case 3:
                mThumbnail.setImageResource(R.drawable.onboarding_4);
                mTitle.setText(getText(R.string.tuto_screen_4_title));
                mDescription.setText(getText(R.string.tuto_screen_4_description));
                break;
        }
    }
}

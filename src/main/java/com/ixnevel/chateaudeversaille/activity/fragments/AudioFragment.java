/*
 * Shows one item of a media sequence: a zoomable image, its "n/total" position, a title, an
 * optional credit, and a mini audio controller when the item has an audio URL. The arguments from
 * newInstance are read in onCreateView before the base class asks getLayoutId for the layout,
 * because that choice depends on media. Touch callbacks from CustomPhotoViewAttacher compare the
 * zoom scale at press and at release to decide whether to show or hide the info overlay. The host
 * AudioActivity's menu follows the overlay's visibility.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.phone.AudioActivity;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;
import com.ixnevel.chateaudeversaille.activity.ui.CustomPhotoViewAttacher;

import app.imageloader.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class AudioFragment extends BaseFragment implements CustomPhotoViewAttacher.ViewTapListener {

    private static final String TAG = AudioFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the class name, and the media itself is stored under TAG.
     */
    private static final String POSITION = TAG + "_position";
    private static final String SIZE = TAG + "_size";

    public static AudioFragment newInstance(APIMedia media, int position, int size) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putParcelable(TAG, media);
        args.putInt(POSITION, position);
        args.putInt(SIZE, size);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView mOrder;
    private TextView mTitle;
    private PhotoView mPhotoView;
    private TextView mCredit;

    private View mLayoutInfo;

    private APIMedia media;
    private int mPosition;
    private int mSize;
    private float mPreviousScale;

    private AudioMiniControllerFragments mAudioMiniControllerFragments;
    private CustomPhotoViewAttacher mPhotoViewAttacher;

    /**
     * Only an AudioActivity host gets menu updates; any other host is left untouched.
     */
    private void showHome( boolean show ) {
        if( getActivity() != null && getActivity() instanceof AudioActivity ) {
            ((AudioActivity)getActivity()).showMenu( show );
        }
    }

    /**
     * Called from BaseFragment.onCreateView, so media must already be read by then; a null or
     * empty audio URL picks the layout without the controller.
     */
    @Override
    protected int getLayoutId() {
        if( !TextUtils.isEmpty( media.getAudioURLString() )) {
            return R.layout.fragment_audio_controller;
        }
        else {
            return R.layout.fragment_audio;
        }
    }

    /**
     * Forwards to the mini controller, and does nothing when the layout has none or before
     * onViewCreated has looked it up.
     */
    public void onConnected() {
        if( mAudioMiniControllerFragments != null ) {
            mAudioMiniControllerFragments.onConnected();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( getArguments() != null ) {
            media = getArguments().getParcelable(TAG);
            mPosition = getArguments().getInt(POSITION, 0);
            mSize = getArguments().getInt(SIZE, 0);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Records the scale at touch down; onMove and onUp compare against it to tell a zoom gesture
     * from a plain tap.
     */
    @Override
    public void onDown() {
        mPreviousScale = mPhotoViewAttacher.getScale();
    }

    /**
     * Only with a controller: any scale change during the gesture hides the overlay at once,
     * without touching the menu.
     */
    @Override
    public void onMove() {
        float currentScale = mPhotoViewAttacher.getScale();
        if( mAudioMiniControllerFragments != null ) {
            if (currentScale != mPreviousScale) {
                if (mLayoutInfo.getVisibility() == View.VISIBLE) {
                    mLayoutInfo.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With a controller, a visible overlay is always hidden on release; otherwise it comes back
     * after zooming back to exactly 1.0 (e.g. 2.0 to 1.0) or after a tap with an unchanged scale.
     * Without a controller, a tap toggles it, zooming in (1.0 to 2.5) hides it, and zooming out
     * shows it.
     */
    @Override
    public void onUp() {
        float currentScale = mPhotoViewAttacher.getScale();
        if( mAudioMiniControllerFragments != null ) {
            if( mLayoutInfo.getVisibility() == View.VISIBLE ) {
                mLayoutInfo.setVisibility(View.GONE);
                showHome(false);
            }
            else {
                if( currentScale == 1.0f && mPreviousScale != currentScale ) {
                    mLayoutInfo.setVisibility(View.VISIBLE);
                    showHome(true);
                }
                else if( mPreviousScale == currentScale && mLayoutInfo.getVisibility() == View.GONE) {
                    mLayoutInfo.setVisibility(View.VISIBLE);
                    showHome(true);
                }
            }
        }
        else {
            if( currentScale == mPreviousScale ) {
                if( mLayoutInfo.getVisibility() == View.VISIBLE ) {
                    mLayoutInfo.setVisibility(View.GONE);
                    showHome(false);
                }
                else {
                    mLayoutInfo.setVisibility(View.VISIBLE);
                    showHome(true);
                }
            }
            else if( currentScale > mPreviousScale ) {
                if( mLayoutInfo.getVisibility() == View.VISIBLE ) {
                    mLayoutInfo.setVisibility(View.GONE);
                    showHome(false);
                }
            }
            else {
                if( mLayoutInfo.getVisibility() == View.GONE ) {
                    mLayoutInfo.setVisibility(View.VISIBLE);
                    showHome(true);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        {
            // Null when the inflated layout has no mini_controller fragment, and that null is what
            // switches onMove and onUp to the behavior without a controller.
            mAudioMiniControllerFragments = (AudioMiniControllerFragments) getChildFragmentManager().findFragmentById(R.id.mini_controller);
        }
        {
            mLayoutInfo = view.findViewById(R.id.layout_info);
        }
        {
            mPhotoView = view.findViewById( R.id.photo_view );
            // The attacher reports touches back through this fragment's ViewTapListener methods
            // and is handed to the image loader with the image.
            mPhotoViewAttacher = new CustomPhotoViewAttacher( mPhotoView, this );
            ImageLoader.INSTANCE.loadImageWithAttacher( getActivity(), mPhotoView, media.getImageURLString(), mPhotoViewAttacher);
        }
        {
            mOrder = view.findViewById(R.id.order);
            // The position is zero-based, so position 0 of 5 shows "1/5".
            mOrder.setText( (mPosition+1) + "/" + mSize );
        }
        {
            mTitle = view.findViewById(R.id.title);
            mTitle.setText( media.getTitle() );
        }
        {
            mCredit = view.findViewById(R.id.credit);
            // The credit row is hidden for a null or empty credit.
            if( !TextUtils.isEmpty( media.getImageCredit() ) ) {
                mCredit.setText( media.getImageCredit() );
                mCredit.setVisibility(View.VISIBLE);
            }
            else {
                mCredit.setVisibility(View.GONE);
            }
        }
    }
}

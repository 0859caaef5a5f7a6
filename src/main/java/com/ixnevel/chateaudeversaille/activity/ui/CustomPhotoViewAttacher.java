package com.ixnevel.chateaudeversaille.activity.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A PhotoViewAttacher that also reports the touches on the image (down, move, up or cancel) to
 * its screen, which tells a tap from a zoom by the scale before and after.
 */
public class CustomPhotoViewAttacher extends PhotoViewAttacher {

    public interface ViewTapListener {
        void onDown();

        void onMove();

        void onUp();
    }

    private final ViewTapListener mViewTapListener;

    public CustomPhotoViewAttacher(ImageView imageView, ViewTapListener viewTapListener) {
        super(imageView);
        mViewTapListener = viewTapListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = super.onTouch(v, ev);
        if (mViewTapListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mViewTapListener.onDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mViewTapListener.onMove();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mViewTapListener.onUp();
                    break;
                default:
                    break;
            }
        }
        return handled;
    }
}

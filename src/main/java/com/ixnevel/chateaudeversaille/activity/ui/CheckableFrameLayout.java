/*
 * Frame layout that keeps a checked flag and exposes it as an extra drawable state, so state-list
 * drawables on the view can style the checked look. setChecked and toggle change the flag and call
 * refreshDrawableState. That makes the view call onCreateDrawableState again, which merges
 * STATE_CHECKED in while the flag is set.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Frame layout with checkable behavior
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    private static final int[] STATE_CHECKED = { R.attr.utils_state_checked };

    /**
     * Starts unchecked. Nothing in this class saves it, so it is false again whenever a new
     * instance is built.
     */
    private boolean mIsChecked = false;

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---------------------------------------------
    // View life cycle
    // ---------------------------------------------

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // add the checkable state to the drawable
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Super was asked for one extra slot, so mergeDrawableStates has room for the single
        // checked state.
        if (mIsChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }

    // ---------------------------------------------
    // Checkable
    // ---------------------------------------------

    @Override public boolean isChecked() {
        return mIsChecked;
    }

    @Override public void setChecked(boolean isChecked) {
        // Ignoring an unchanged value avoids a needless drawable state rebuild.
        if (isChecked != mIsChecked) {
            mIsChecked = isChecked;
            refreshDrawableState();
        }
    }

    @Override public void toggle() {
        // Goes through setChecked, so a toggle also refreshes the drawable state.
        setChecked(!mIsChecked);
    }
}

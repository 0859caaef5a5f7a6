/*
 * Relative layout that keeps a checked flag and reports it as an extra drawable state, letting
 * state-list drawables show a checked look. setChecked and toggle change the flag and call
 * refreshDrawableState, so the view calls onCreateDrawableState again, which merges STATE_CHECKED
 * in while the flag is true.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Layout with checkable behavior
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    private static final int[] STATE_CHECKED = { R.attr.utils_state_checked };

    /**
     * Begins false. It is not saved by this class, so a newly built instance is always unchecked.
     */
    private boolean mIsChecked = false;

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---------------------------------------------
    // View life cycle
    // ---------------------------------------------

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // add the checkable state to the drawable
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // One slot beyond extraSpace was reserved from super, which is the room
        // mergeDrawableStates needs for the checked state.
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
        // Setting the same value again does nothing, which avoids an extra drawable state refresh.
        if (isChecked != mIsChecked) {
            mIsChecked = isChecked;
            refreshDrawableState();
        }
    }

    @Override public void toggle() {
        // Calls setChecked with the inverse, so the drawable state is refreshed too.
        setChecked(!mIsChecked);
    }
}

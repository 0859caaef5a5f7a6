/*
 * Linear layout, built on ForegroundLinearLayout, that keeps a checked flag and reports it as an
 * extra drawable state for state-list drawables. setChecked and toggle update the flag and call
 * refreshDrawableState, which makes the view call onCreateDrawableState again so STATE_CHECKED is
 * merged in while checked.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Linear layout with checkable behavior
 */
public class CheckableLinearLayout extends ForegroundLinearLayout implements Checkable {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    private static final int[] STATE_CHECKED = { R.attr.utils_state_checked };

    /**
     * Starts unchecked. This class does not save it, so each new instance begins false.
     */
    private boolean mIsChecked = false;

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---------------------------------------------
    // View life cycle
    // ---------------------------------------------

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // add the checkable state to the drawable
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // The extraSpace + 1 request leaves exactly one free slot for mergeDrawableStates to write
        // the checked state into.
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
        // Only a real change updates the flag and rebuilds the drawable state.
        if (isChecked != mIsChecked) {
            mIsChecked = isChecked;
            refreshDrawableState();
        }
    }

    @Override public void toggle() {
        // Delegates to setChecked so the drawable state follows the new value.
        setChecked(!mIsChecked);
    }
}

/*
 * Plain view that keeps a checked flag and exposes it as an extra drawable state for state-list
 * drawables. setChecked and toggle change the flag and call refreshDrawableState, which makes the
 * view call onCreateDrawableState again, where STATE_CHECKED is merged in while the flag is set.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * View with checkable behavior
 */
public class CheckableView extends View implements Checkable {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    private static final int[] STATE_CHECKED = { R.attr.utils_state_checked };

    /**
     * Starts unchecked. Nothing here saves it, so a new instance is always false.
     */
    private boolean mIsChecked = false;

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------

    public CheckableView(Context context) {
        super(context);
    }

    public CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---------------------------------------------
    // View life cycle
    // ---------------------------------------------

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // add the checkable state to the drawable
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Super reserved one slot beyond extraSpace, which is what mergeDrawableStates needs for
        // the single checked state.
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
        // Rebuilds the drawable state only when the value actually changes.
        if (isChecked != mIsChecked) {
            mIsChecked = isChecked;
            refreshDrawableState();
        }
    }

    @Override public void toggle() {
        // Uses setChecked so a toggle also refreshes the drawable state.
        setChecked(!mIsChecked);
    }
}

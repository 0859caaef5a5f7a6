/*
 * AppCompat text view that keeps a checked flag and reports it as an extra drawable state, so
 * state-list text colours and backgrounds can react to it. setChecked and toggle change the flag
 * and call refreshDrawableState, which makes the view call onCreateDrawableState again, where
 * STATE_CHECKED is merged in while checked.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Text view with checkable behavior
 */
public class CheckableTextView extends AppCompatTextView implements Checkable {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    private static final int[] STATE_CHECKED = { R.attr.utils_state_checked };

    /**
     * Starts unchecked. This class does not save the flag, so it is false on every new instance.
     */
    private boolean mIsChecked = false;

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------

    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---------------------------------------------
    // View life cycle
    // ---------------------------------------------

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // add the checkable state to the drawable
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // The extra slot requested from super above gives mergeDrawableStates room for the one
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
        // An unchanged value is ignored, so no drawable state rebuild happens.
        if (isChecked != mIsChecked) {
            mIsChecked = isChecked;
            refreshDrawableState();
        }
    }

    @Override public void toggle() {
        // Flips the flag through setChecked so the drawable state is refreshed.
        setChecked(!mIsChecked);
    }
}

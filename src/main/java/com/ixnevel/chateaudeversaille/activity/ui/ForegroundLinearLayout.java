/*
 * Draws the android:foreground drawable over the children on API levels below 23. The drawable is
 * read in the three-argument constructor. It is wired for invalidation, state changes and jumps.
 * It is then drawn after the children in draw(). From API 23, mForegroundCompat stays null, so
 * every override only defers to the framework.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws its android:foreground (for example a ripple or a pressed selector) over
 * its children. From API 23 the framework does this for every view; below, this class does it.
 */
public class ForegroundLinearLayout extends LinearLayout {

    /**
     * One attribute, so the drawable is at index 0 of the styled array.
     */
    private static final int[] ATTRS = { android.R.attr.foreground };

    /** Only used below API 23. */
    private Drawable mForegroundCompat;

    public ForegroundLinearLayout(Context context) {
        super(context);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The one-argument constructor has no attrs, so code-created instances get no compat
        // foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
            mForegroundCompat = a.getDrawable(0);
            a.recycle();
            if (mForegroundCompat != null) {
                // With this view as callback, an animated drawable such as a ripple can ask for
                // redraws.
                mForegroundCompat.setCallback(this);
                // ViewGroups skip draw() by default; without this the foreground would never be
                // painted.
                setWillNotDraw(false);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Invalidation requests are honoured only for drawables this method accepts, so the compat
        // foreground must be listed.
        return super.verifyDrawable(who) || who == mForegroundCompat;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mForegroundCompat != null && mForegroundCompat.isStateful()) {
            // Keeps pressed and focused states in step with the view, so a selector shows the
            // pressed look.
            mForegroundCompat.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mForegroundCompat != null) {
            mForegroundCompat.jumpToCurrentState();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw, which paints the children, so the foreground ends up on top.
        super.draw(canvas);
        if (mForegroundCompat != null) {
            // Bounds are reset on each draw to the view's current size, so a resize needs no extra
            // hook.
            mForegroundCompat.setBounds(0, 0, getWidth(), getHeight());
            mForegroundCompat.draw(canvas);
        }
    }
}

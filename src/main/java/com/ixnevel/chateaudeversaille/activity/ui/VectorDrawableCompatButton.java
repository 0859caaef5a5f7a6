/*
 * Button that reads start, top, end and bottom drawable resource ids from the
 * VectorDrawableCompatView XML attributes and loads them through AppCompatDrawableManager, so
 * vector resources can be used as compound drawables. Construction reads the attributes once.
 * processDrawable maps start and end to left and right according to layout direction.
 * setStartDrawableRes lets code swap the start icon later.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.view.ViewCompat;

import com.ixnevel.chateaudeversaille.activity.R;

public class VectorDrawableCompatButton extends AppCompatButton {

    /**
     * Resource ids for each side; 0 means no override, so processDrawable keeps the drawable
     * already set on that side.
     */
    private int mStartDrawableRes = 0;
    private int mTopDrawableRes = 0;
    private int mEndDrawableRes = 0;
    private int mBottomDrawableRes = 0;

    public VectorDrawableCompatButton(Context context) {
        super(context);

        // Skipped in the layout editor preview; with null attributes, init does nothing anyway.
        if(!isInEditMode()) {
            init(context, null);
        }
    }

    public VectorDrawableCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            init(context, attrs);
        }
    }

    public VectorDrawableCompatButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        if(!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(final Context context, final AttributeSet attrs) {
        if(attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableCompatView);
            // A missing attribute yields 0.
            mStartDrawableRes = a.getResourceId(R.styleable.VectorDrawableCompatView_vdcDrawableStart, 0);
            mTopDrawableRes = a.getResourceId(R.styleable.VectorDrawableCompatView_vdcDrawableTop, 0);
            mEndDrawableRes = a.getResourceId(R.styleable.VectorDrawableCompatView_vdcDrawableEnd, 0);
            mBottomDrawableRes = a.getResourceId(R.styleable.VectorDrawableCompatView_vdcDrawableBottom, 0);

            processDrawable();

            // Recycled only after the ids are copied into fields, which processDrawable reads
            // instead of the array.
            a.recycle();
        }
    }

    private void processDrawable() {
        final AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
        final boolean isRTL = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
        final Drawable[] drawables = getCompoundDrawables();

        // getCompoundDrawables is ordered left, top, right, bottom, so in a right-to-left layout
        // the existing start drawable sits at index 2 and the end one at index 0.
        final Drawable start = (mStartDrawableRes != 0) ? drawableManager.getDrawable(getContext(), mStartDrawableRes) : drawables[isRTL ? 2 : 0];
        final Drawable end = (mEndDrawableRes != 0) ? drawableManager.getDrawable(getContext(), mEndDrawableRes) : drawables[isRTL ? 0 : 2];

        setCompoundDrawablesWithIntrinsicBounds(
                isRTL ? end : start,
                mTopDrawableRes != 0 ? drawableManager.getDrawable(getContext(), mTopDrawableRes) : drawables[1],
                isRTL ? start : end,
                mBottomDrawableRes != 0 ? drawableManager.getDrawable(getContext(), mBottomDrawableRes) : drawables[3]
        );
    }

    public void setStartDrawableRes(final int startDrawableRes) {
        mStartDrawableRes = startDrawableRes;
        // Re-applies all four sides; passing 0 keeps whatever start drawable is currently shown.
        processDrawable();
    }

}

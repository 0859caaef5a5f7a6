/*
 * Draws grid lines between items. getItemOffsets leaves room on the right and bottom of each item.
 * onDraw paints into that room beneath the items. The horizontal divider runs on under the
 * vertical one to fill the corner. Each divider is optional; a missing one takes no space and
 * draws nothing.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines: a horizontal divider under each item and a vertical divider on its right, whatever
 * the direction the list scrolls (orientation: 0 horizontal, 1 vertical, as in RecyclerView).
 */
public class LineDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mHorizontalDivider;
    private Drawable mVerticalDivider;

    public LineDividerItemDecoration(Context context, int orientation) {
    }

    public void setHorizontalDivider(Drawable divider) {
        mHorizontalDivider = divider;
    }

    public void setVerticalDivider(Drawable divider) {
        mVerticalDivider = divider;
    }

    private int horizontalHeight() {
        // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, gets 1px so the
        // line still shows.
        return mHorizontalDivider != null ? Math.max(mHorizontalDivider.getIntrinsicHeight(), 1) : 0;
    }

    private int verticalWidth() {
        return mVerticalDivider != null ? Math.max(mVerticalDivider.getIntrinsicWidth(), 1) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only right and bottom get space, so the last column and last row also carry a line.
        outRect.set(0, 0, verticalWidth(), horizontalHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins are included so lines sit outside the item's margin box.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (mHorizontalDivider != null) {
                // Runs right by the vertical divider's width to fill the corner. Example: a child
                // spanning x 0..100 and y 0..50, with 1px lines, gets the horizontal line at
                // (0,50)-(101,51) and the vertical one at (100,0)-(101,50).
                mHorizontalDivider.setBounds(left, bottom, right + verticalWidth(), bottom + horizontalHeight());
                mHorizontalDivider.draw(canvas);
            }
            if (mVerticalDivider != null) {
                mVerticalDivider.setBounds(right, top, right + verticalWidth(), bottom);
                mVerticalDivider.draw(canvas);
            }
        }
    }
}

/*
 * Draws a horizontal line across the bottom of each visible row whose ViewHolder class matches the
 * given one, except the first visible child. All lines are collected into one array and drawn with
 * a single drawLines call, over the item content.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Trace des séparateurs entre les lignes de la liste.
 * Un séparateur est tracé en bas de chaque vue (sauf la première) dont le ViewHolder
 * est exactement de la classe donnée.
 */
public class SeparatorItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final Class viewHolderClass;
    private final int leftInset;
    private final int bottomOffset;

    public SeparatorItemDecoration(final Class viewHolderClass, final int separatorHeight,
                                   final int leftInset, final int separatorColor) {
        super();

        this.viewHolderClass = viewHolderClass;
        this.leftInset = leftInset;
        bottomOffset = separatorHeight;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(separatorColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(separatorHeight);
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {

        final int childCount = parent.getChildCount();

        // Index 0 is always skipped, so with fewer than two children there is nothing to draw.
        if (childCount < 2)
            return;

        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Four floats per child (x0, y0, x1, y1); slots of skipped or non-matching children stay
        // zero.
        final float[] points = new float[childCount * 4];
        boolean show = false;

        for (int index = 1; index < childCount; ++index) {
            View view = parent.getChildAt(index);
            // Exact class comparison, so subclasses of the given holder class do not match.
            if (parent.getChildViewHolder(view).getClass() == viewHolderClass) {
                points[index * 4] = leftInset + layoutManager.getDecoratedLeft(view);
                points[index * 4 + 2] = layoutManager.getDecoratedRight(view);
                // Adding translationY makes the line follow rows during item animations; the
                // result is lifted by the separator height from the decorated bottom.
                points[index * 4 + 1] = points[index * 4 + 3] = (int) view.getTranslationY()
                        + layoutManager.getDecoratedBottom(view) - bottomOffset;
                show = true;
            }
        }

        if (show) {
            c.drawLines(points, paint);
        }
    }

}

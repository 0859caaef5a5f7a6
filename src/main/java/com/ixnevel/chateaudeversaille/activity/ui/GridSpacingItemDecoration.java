/*
 * Computes per-item offsets for a RecyclerView grid so every column gets the same total width and
 * the gap between neighbouring columns equals the spacing. With includeEdge, the outer edges also
 * get that spacing and each row gets vertical spacing below it; otherwise only rows after the
 * first get vertical spacing above.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spécialisation de RecyclerView.ItemDecoration pour un GridLayoutManager
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(final int itemMargins, final int verticalItemMargins,
                                     final int numColumns, final boolean include_edge) {
        spacing = itemMargins;
        verticalSpacing = verticalItemMargins;
        spanCount = numColumns;
        includeEdge = include_edge;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view); // item position
        // Assumes each item takes exactly one span, so the column is simply the remainder of the
        // adapter position.
        final int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spacing 12 and three columns: left/right come out as 12/4, 8/8 and
            // 4/12, so each inner gap sums to 12 and both outer edges get 12.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing; // item bottom
        } else {
            // Same example without edges: left/right are 0/8, 4/4 and 8/0, giving inner gaps of 12
            // and no outer margin.
            outRect.left = column * spacing / spanCount; // spacing * column / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing; // item top
            }
        }
    }
}

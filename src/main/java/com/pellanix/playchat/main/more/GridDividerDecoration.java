/*
 * Adds a divider to the right and bottom of each grid cell, using the drawable the theme gives for
 * list dividers. getItemOffsets reserves that space beside every item, and onDraw paints into it.
 * Both use the drawable's intrinsic height as the line thickness.
 */
package com.pellanix.playchat.main.more;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider right of and under every cell of a grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public GridDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider's height is used as the line width in both directions.
        int size = divider.getIntrinsicHeight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom strip runs size past the right edge to fill the corner where the two
            // strips meet. Example: a cell spanning 0..100 both ways with size 2 gets a bottom
            // strip of (0,100)-(102,102) and a right strip of (100,0)-(102,100).
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size);
            divider.draw(c);
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size = divider.getIntrinsicHeight();
        outRect.set(0, 0, size, size);
    }
}

/*
 * Draws a one-pixel divider below every visible row of a RecyclerView: getItemOffsets reserves the
 * pixel and onDraw paints into it.
 */
package com.x7890.shortcutcreator.View;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line under each row.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    final Paint paint = new Paint();

    public ItemDividerDecoration() {
        paint.setColor(0xFFDDDDDD);
    }

    /**
     * Reserving one pixel under each item leaves the gap onDraw fills; onDraw paints before the
     * rows, so without the gap the next row would cover the line.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are walked, so the work tracks the visible rows; each line spans
        // the parent's width inside its horizontal padding.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}

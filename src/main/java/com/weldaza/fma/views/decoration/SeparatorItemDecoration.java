/*
 * Draws a drawable separator line between the rows of a RecyclerView and reserves room for it
 * under each item. getItemOffsets opens a gap the size of the drawable, and onDrawOver paints the
 * drawable into that gap after the children are drawn, so it sits on top of them. The constructor
 * loads the drawable and defaults to vertical orientation, which gives horizontal lines under
 * rows.
 */
package com.weldaza.fma.views.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldaza.myfirstgym.R;

public class SeparatorItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private Drawable divider;

    public SeparatorItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.class_row_separator);
        setOrientation(LinearLayoutManager.VERTICAL);
    }

    /**
     * Only the two LinearLayoutManager constants are accepted; any other value throws before the
     * field changes, so the stored orientation stays valid.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL
                && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int right = child.getRight() + params.rightMargin;
            // The line spans from the child's right edge plus its margin to that edge plus the
            // drawable's width, over the full padded height of the list.
            final int left = right + divider.getIntrinsicWidth();

            divider.setBounds(right, top, left, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one short of the child count, so no line is drawn under the last visible child; a
        // child with the empty-footer id is also skipped.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);

            if(child.getId() != R.id.view_empty_footer) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                // Example: a child whose bottom is at 200 with a bottom margin of 8 and a drawable
                // 2 pixels high gets a line from 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, including the last, gets this bottom gap, which is the space onDrawOver
        // fills.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

/*
 * Draws a one-pixel translucent white line along the bottom edge of each visible row, spanning the
 * list's width inside its left and right padding.
 */
package com.vallerix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// A one-pixel line under each row of a list
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        // The colour is ARGB: alpha 0x33 out of 0xFF, about 20 percent, over white.
        paint.setColor(0x33FFFFFF);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // onDrawOver paints after the rows, so the line sits on top of them; the rectangle
            // runs from top to top + 1, which is exactly one pixel high.
            float top = child.getBottom();
            canvas.drawRect(left, top, right, top + 1, paint);
        }
    }
}

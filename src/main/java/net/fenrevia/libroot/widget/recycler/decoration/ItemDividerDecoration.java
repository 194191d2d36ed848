/*
 * Draws a fixed-height horizontal strip under each laid-out child of a RecyclerView.
 * getItemOffsets reserves that many pixels below every item, and onDraw, which RecyclerView calls
 * before drawing the children, paints the strip into exactly that reserved gap.
 */
package net.fenrevia.libroot.widget.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线：每一项下面画一条给定高度（像素）的细线
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public ItemDividerDecoration(int height) {
        this.height = height;
        paint.setColor(Color.parseColor("#E5E5E5"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom inset is set, so every item, the last included, gets the gap; a height
        // of 0 reserves and draws nothing.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // RecyclerView places the bottom inset just past the child's bottom margin, so
            // starting here lines the strip up with the gap from getItemOffsets.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}

/*
 * A GridLayoutManager for the picture grid that adds nothing and passes every argument to the base
 * class.
 */
package net.fenrevia.image;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 图片九宫格的布局管理器
 */
public class LibImageGridLayoutManager extends GridLayoutManager {

    public LibImageGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}

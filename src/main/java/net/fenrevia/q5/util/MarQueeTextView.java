/*
 * A TextView that reports itself focused at all times, so a marquee line keeps scrolling without
 * real focus.
 */
package net.fenrevia.q5.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 跑马灯文字：始终当作获得焦点，使 marquee 一直滚动
 */
public class MarQueeTextView extends AppCompatTextView {

    public MarQueeTextView(Context context) {
        super(context);
    }

    public MarQueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarQueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView runs its marquee only while the view is focused or selected.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}

/*
 * Image view that draws its content clipped to the largest circle centered in the view, and draws
 * it unclipped while either side is 0.
 */
package net.fenrevia.q5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（头像）：按控件内切圆裁剪后绘制
 */
public class XCRoundImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public XCRoundImageView(Context context) {
        super(context);
    }

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // The path is reused across draws but rebuilt on each one, so size changes take effect; a
        // 200×100 view gets a circle centered at (100, 50) with radius 50.
        clipPath.reset();
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Restoring to this saved count keeps the circular clip from affecting anything drawn
        // after this view's content.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

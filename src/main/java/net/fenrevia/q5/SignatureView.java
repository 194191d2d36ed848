/*
 * Captures a hand-drawn signature. Touch events build a single Path, onDraw strokes it with a
 * fixed paint, and getBItmap_f draws the same path over a white background into a new bitmap. A
 * touch-down starts a subpath at the finger, later moves extend it with smoothed quadratic curves,
 * and clear empties the path for a fresh signature.
 */
package net.fenrevia.q5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/* 手写签名视图：按手指轨迹用二次贝塞尔曲线记录路径并绘制 */
public class SignatureView extends View {

    //定义Paint实例，设置画笔
    private final Paint paint = new Paint();
    // 路径记录类
    private final Path path = new Path();

    // 画笔宽度
    private int linewidth = 10;

    //触摸的x和y坐标
    private float touchX;
    private float touchY;

    /**
     * These values reach paint only inside setupPaint, so changing them later does not change
     * drawing. bgcolor is used only for exported bitmaps.
     */
    private int paintcolor = Color.BLACK;
    private int bgcolor = Color.WHITE;;

    private Bitmap bitmap;
    private Canvas canvas;

    public SignatureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        //使用setupPaint方法，初始化画笔属性
        setupPaint(context);
    }

    //手指按下时，记录xy坐标并把路径起点移到该处
    private void touchDown(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();

        touchX = currentX;
        touchY = currentY;
        //path画笔，或者说是画的路径，移动到了float型的xy坐标处
        path.moveTo(touchX, touchY);
    }

    //当重新获得图像触摸点时，执行path.quadTo
    private void touchMove(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        // 获取偏移量  本次获取的XY坐标-上次获取的XY坐标
        float dx = Math.abs(currentX - touchX);
        float dy = Math.abs(currentY - touchY);

        final int MOVESPACE = 3;

        if (dx >= MOVESPACE || dy >= MOVESPACE) {
            // 以上一点为控制点，上一点与本次点的中点为终点，画二次贝塞尔曲线
            path.quadTo(touchX, touchY, (currentX + touchX) / 2, (currentY + touchY) / 2);
            touchX = currentX;
            touchY = currentY;
        }
    }

    // clear
    public void clear() {
        path.reset();
        invalidate();
    }

    public Bitmap getBItmap_f() {
        Bitmap bm = convertViewToBitmap(this);
        return bm;
    }

    //设置画笔的一些属性：线宽,样式等等
    public void setupPaint(Context context) {
        //设置画笔抗锯齿
        paint.setAntiAlias(true);
        //画笔样式为描边
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔宽度
        paint.setStrokeWidth(linewidth);
        //设置画笔为某种颜色
        paint.setColor(paintcolor);
    }

    private Bitmap convertViewToBitmap(SignatureView signatureView) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // The size comes from the current layout width and height, so the view must already be
        // laid out. Each call replaces the bitmap and canvas fields.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);
        canvas = new Canvas(bitmap);
        canvas.drawColor(bgcolor);
        // 将路径绘制到白色背景的位图上
        canvas.drawPath(path, paint);
        invalidate();
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 将已绘制好的图形画到画布上
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                // A lift is handled as a final move, so the stroke reaches the lift point if it
                // clears the same threshold.
                touchMove(event);
                break;
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }
}

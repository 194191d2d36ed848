/*
 * Plain holder for one page: its bitmap, a double ratio and an int width. They stay null, 0.0 and
 * 0 until the setters are called.
 */
package net.fenrevia.q5.ble;

import android.graphics.Bitmap;

/**
 * 一页待打印的内容：页面图片、高宽比和 PDF 页宽。
 */
public class PrintPage {
    private Bitmap bitmap;
    private double ratio;
    private int width;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

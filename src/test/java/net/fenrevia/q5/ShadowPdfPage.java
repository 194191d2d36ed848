/*
 * Replaces PdfRenderer.Page under Robolectric: each page takes its width and height from the sizes
 * list that the renderer's shadow holds for its index, and render only outlines the target bitmap.
 */
package net.fenrevia.q5;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** A page of the PDF renderer stand-in (ShadowPdfRenderer): its size from the file, its frame drawn on render. */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    int[] size;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer shadow = Shadow.extract(renderer);
        // The index must lie within sizes, otherwise get throws.
        size = shadow.sizes.get(index);
    }

    @Implementation
    protected int getWidth() {
        return size[0];
    }

    @Implementation
    protected int getHeight() {
        return size[1];
    }

    @Implementation
    protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        // The 8-pixel stroke is centred on the path, so a rectangle inset by 4 paints a border
        // reaching 8 pixels in from each edge; clip, transform and mode are ignored.
        new Canvas(bitmap).drawRect(4, 4, bitmap.getWidth() - 4, bitmap.getHeight() - 4, paint);
    }

    @Implementation
    protected void close() {
    }
}

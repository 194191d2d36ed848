/*
 * Turns a page bitmap into one TSC label print job as ASCII bytes in a Vector. The job holds SIZE,
 * GAP and CLS headers, a BITMAP block with one bit per pixel row by row, and a closing PRINT for
 * one copy.
 */
package net.fenrevia.q5.ble;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * 把一页图片生成 TSC 标签打印指令（203 dpi，8 点/毫米）。
 */
public class PrintCommandBuilder {
    private static final int DOTS_PER_MM = 8;

    public static Vector<Byte> build(PrintPage page) {
        Bitmap bitmap = page.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes, so a 601-pixel width needs 76 bytes. SIZE drops the
        // remainder, turning 803 pixels into 100 mm.
        int widthBytes = (width + 7) / 8;
        Vector<Byte> command = new Vector<>();
        add(command, "SIZE " + (width / DOTS_PER_MM) + " mm," + (height / DOTS_PER_MM) + " mm\r\n");
        add(command, "GAP 2 mm,0 mm\r\n");
        add(command, "CLS\r\n");
        add(command, "BITMAP 0,0," + widthBytes + "," + height + ",0,");
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < widthBytes; xb++) {
                int b = 0xFF;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isDark(bitmap.getPixel(x, y))) {
                        // The leftmost pixel of each byte is its high bit. A dark pixel clears its
                        // bit, while light pixels and padding past the width stay 1.
                        b &= ~(0x80 >> bit);
                    }
                }
                command.add((byte) b);
            }
        }
        add(command, "\r\nPRINT 1\r\n");
        return command;
    }

    private static boolean isDark(int pixel) {
        // Weighted gray on a 0–255 scale: pure red gives 76 and counts as dark, pure green gives
        // 150 and does not; alpha of 127 or less is never dark.
        int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
        return Color.alpha(pixel) > 127 && gray < 128;
    }

    private static void add(Vector<Byte> command, String text) {
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            command.add(b);
        }
    }
}

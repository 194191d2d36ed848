/*
 * Stand-in for the camera scanner library lib_zxing (com.uuzuche.lib_zxing), which no registry serves.
 * The camera is a device part: this keeps only what Q5 calls, written from its callers.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    /** Reads the display size that the scan frame is laid out against. */
    public static void initDisplayOpinion(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}

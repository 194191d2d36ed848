/*
 * Stand-in for the camera scanner library lib_zxing (com.uuzuche.lib_zxing), which no registry serves.
 * The camera is a device part: this keeps only what Q5 calls, written from its callers.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {

    static final String LAYOUT_ID = "layout_id";

    private static boolean lightOn;

    /** Gives the scan fragment the layout it shows (a preview surface and the scan frame). */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /** Switches the camera's flash light; without a camera only the state is kept. */
    public static void isLightEnable(boolean isEnable) {
        lightOn = isEnable;
    }

    /** Result of one scan. */
    public interface AnalyzeCallback {

        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}

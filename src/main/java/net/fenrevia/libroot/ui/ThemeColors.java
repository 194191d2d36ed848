/*
 * Holds app-wide colours in static fields and applies a colour to an activity's status bar. Only
 * the theme colour can be changed at run time; the text and background colours keep their
 * defaults.
 */
package net.fenrevia.libroot.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.ColorUtils;

/**
 * 品牌颜色、主调、主题色
 */

public class ThemeColors {

    static {
        Color.parseColor("#ffffff");
    }

    private static int themeColor = Color.parseColor("#19a0ff");
    private static int textColor = Color.parseColor("#ffffff");
    private static int backgroundColor = Color.parseColor("#f8f8f8");

    /**
     * 获取主题颜色
     */
    public static int getThemeColor() {
        return themeColor;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity _atv, int sColor) {

        // Before KitKat the method does nothing; from KitKat on it still needs a window to
        // proceed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // lower api
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = _atv.getWindow();
            if (null == window) {
                return;
            }

            // The colour itself is applied only from Lollipop on, so on KitKat the call changes
            // nothing visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(sColor);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // light backgrounds get dark status bar icons
                double luminance = ColorUtils.calculateLuminance(sColor);
                // Example: the default theme colour #19a0ff has a luminance of about 0.33, below
                // 0.5, so it gets light icons; white gives 1.0 and dark icons.
                if (luminance >= 0.5) {
                    // setSystemUiVisibility replaces the whole flag set, so any other system UI
                    // flags on the decor view are cleared by either branch.
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }

    public static void setThemeColor(int tColor){
        themeColor = tColor;
    }

}

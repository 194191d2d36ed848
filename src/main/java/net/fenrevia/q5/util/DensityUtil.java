/*
 * Converts dp to whole pixels using the display's density.
 */
package net.fenrevia.q5.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}

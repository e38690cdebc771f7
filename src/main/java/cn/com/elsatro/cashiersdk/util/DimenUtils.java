/*
 * Converts dp to whole pixels by screen density, rounding positive values to the nearest pixel.
 */
package cn.com.elsatro.cashiersdk.util;

import android.content.Context;

public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

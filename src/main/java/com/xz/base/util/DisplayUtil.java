/*
 * Converts dp and sp to pixels, rounding by adding 0.5 before the cast; for example, 16 dp at
 * density 2.75 gives 44.
 */
package com.xz.base.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to pixels with the screen density, rounded.
     */
    public static int dip2px(float dpValue, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * sp to pixels with the given scale, rounded.
     */
    public static int sp2px(int spValue, float scale) {
        return (int) (spValue * scale + 0.5f);
    }
}

/*
 * Converts dp to whole pixels using the display density.
 */
package com.yy.mobile.util;

import android.content.Context;

public class DimenConverter {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28.
        return (int) (dipValue * scale + 0.5f);
    }
}

// Stand-in for the app's shared dp-to-px helper (not served here; callers used several names).
package com.common.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

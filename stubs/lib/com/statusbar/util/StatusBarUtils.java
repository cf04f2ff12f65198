// Stand-in for the StatusBarUtils library (not served here): tints the status bar.
package com.statusbar.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtils {
    /* A non-zero alpha (0-255) replaces the colour's alpha channel. */
    public static void setColor(Activity activity, int color, int alpha) {
        if (alpha != 0) {
            color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}

/*
 * Pixel sizes read from a context's resources: the display width and the status bar height.
 */
package com.ixsalix.android.notchfit.utils;

import android.content.Context;
import android.content.res.Resources;

public class SizeUtils {

    /**
     * 屏幕宽度(px)，无 context 时为 0
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, and the height
        // is then 0. The context must not be null here.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

/*
 * Converts between dp and pixels using the display density. Both directions round to the nearest
 * integer by adding 0.5 before truncating.
 */
package com.ixsalix.android.pk_utils

import android.content.Context

object UtilSize {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        // A null context returns 0. Otherwise 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return if (context != null) {
            val scale = context.resources.displayMetrics.density
            (dpValue * scale + 0.5f).toInt()
        } else
            0
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }
}

/*
 * Makes an activity's window borderless and see-through, with no title bar and no dimming behind
 * it.
 */
package com.ixsalix.android.pk_utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Window

object UtilActivity {

    /**
     * 设置透明
     *
     * @param activity
     */
    fun setActivityTransparent(activity: Activity) {
        // The title feature must be requested before the activity sets its content, or the request
        // throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.window.setBackgroundDrawable(ColorDrawable(0))
        activity.window.setDimAmount(0f) // 去除遮罩
    }
}

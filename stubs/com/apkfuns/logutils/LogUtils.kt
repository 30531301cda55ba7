// Stands in for the LogUtils library (com.apkfuns.logutils), not served by any registry here;
// only the members the project calls, writing to android.util.Log.
package com.apkfuns.logutils

import android.util.Log

object LogUtils {
    private const val TAG = "LogUtils"

    @JvmStatic fun d(msg: String) { Log.d(TAG, msg) }

    @JvmStatic fun i(msg: String) { Log.i(TAG, msg) }

    @JvmStatic fun w(msg: String) { Log.w(TAG, msg) }

    @JvmStatic fun e(msg: String) { Log.e(TAG, msg) }
}

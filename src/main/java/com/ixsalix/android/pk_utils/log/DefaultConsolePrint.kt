/*
 * Sends each log level to LogUtils, but only while the inherited showLog flag is true; report is
 * not overridden, so it does nothing here.
 */
package com.ixsalix.android.pk_utils.log

import com.apkfuns.logutils.LogUtils
import com.ixsalix.android.pk_utils.log.base.Print

/**
 * 功能描述：控制台log
 */
class DefaultConsolePrint(showLog: Boolean) : Print(showLog) {

    override fun d(msg: String) {
        if (showLog) {
            // Only debug messages get a "DEBUG:" prefix.
            LogUtils.d("DEBUG:" + msg)
        }
    }

    override fun i(msg: String) {
        if (showLog) {
            LogUtils.i(msg)
        }
    }

    override fun w(msg: String) {
        if (showLog) {
            LogUtils.w(msg)
        }
    }

    override fun e(msg: String) {
        if (showLog) {
            LogUtils.e(msg)
        }
    }
}

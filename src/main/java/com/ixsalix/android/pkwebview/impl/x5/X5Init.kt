/*
 * Stores the context and starts the X5 core, reporting success through a boolean callback. The
 * context is saved before any setup, so getContext returns it even if setup throws. The callback
 * gets the result of view initialisation, or false if an exception is caught.
 */
package com.ixsalix.android.pkwebview.impl.x5

import android.content.Context

import com.ixsalix.android.pk_utils.log.UtilLog
import com.tencent.smtt.sdk.QbSdk

/**
 * X5Init.kt
 *
 * x5 内核manager
 *
 */
object X5Init {

    //保存context对象
    var sContext: Context? = null

    public fun getContext(): Context? {
        return sContext
    }

    public fun init(context: Context, callback: (Boolean) -> Unit) {
        sContext = context
        try {
            val map: HashMap<String, Any> =
                HashMap<String, Any>()
            // These settings are passed to initTbsSettings before initX5Environment is called.
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)
            //允许使用非wifi环境下载内核
            QbSdk.setDownloadWithoutWifi(true)
            QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
                //x5內核初始化完成回调
                override fun onViewInitFinished(p0: Boolean) {
                    UtilLog.w("x5core :$p0")
                    callback.invoke(p0)
                }

                //x5內核初始化完成回调
                override fun onCoreInitFinished() {

                }

            })
        } catch (e: Exception) {
            UtilLog.e("X5:${e.message}")
            callback.invoke(false)
        }
        // This runs whether or not setup threw, and logs the core and SDK versions at error level.
        val msg =
            "tbsVersion : ${QbSdk.getTbsVersion(context)} , tbsSdkVersion: ${QbSdk.getTbsSdkVersion()}"
        UtilLog.e(msg)
    }
}

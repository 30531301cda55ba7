/*
 * Helpers for launching an app by package name, checking whether a package has live tasks or
 * services, and reading this app's version name and code. The running check first resolves the
 * package's uid and treats a failed lookup as not running. It then checks the activity task list
 * by package name and the service list by uid. The version getters return null or -1 when the
 * package info cannot be read.
 */
package com.ixsalix.android.pk_utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

object UtilApp {
    /**
     * Returns false and shows a toast when the package has no launch intent, which happens when it
     * is not installed.
     */
    fun openApp(context: Context, packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        return if (intent == null) {
            Log.e("DEBUG", "${packageName}应用未安装！")
            // The toast is posted to the main looper, so openApp can be called from a background
            // thread.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, "应用未安装！", Toast.LENGTH_SHORT).show() }
            false
        } else {
            context.startActivity(intent)
            true
        }
    }

    /**
     * A uid of -1 from getPackageUid means the package is unknown, so the check stops before it
     * queries the activity manager.
     */
    fun isRunning(context: Context, packageName: String): Boolean {
        val uid = getPackageUid(context, packageName)
        if (uid <= 0) {
            return false
        }
        // The task check matches by package name and the service check matches by uid. If either
        // one matches, the app counts as running.
        return isAppRunning(context, packageName) || isProcessRunning(context, uid)
    }

    /**
     * 检查app是否正在运行-前台or后台
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否运行
     */
    private fun isAppRunning(context: Context, packageName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the 100 most recent tasks are inspected. A matching task further down the list is
        // not found.
        val list = activityManager.getRunningTasks(100)
        if (list.size <= 0) {
            return false
        }
        for (info in list) {
            // equals on the nullable name gives false when a task has no base activity, so that
            // task is skipped.
            if (info.baseActivity?.packageName.equals(packageName)) {
                return true
            }
        }
        return false
    }

    /**
     * 检查app是否有服务在运行
     *
     * @param context 上下文
     * @param uid     uid
     * @return 是否运行
     */
    private fun isProcessRunning(context: Context, uid: Int): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //创建查询 Service 结果的最大上限
        val maxNumServiceRuns = 200
        //查询的到的 Service 集合
        val appProcessInfos = activityManager.getRunningServices(maxNumServiceRuns)
        if (appProcessInfos.size > 0) {
            for (appProcessInfo in appProcessInfos) {
                // Any service running under the same uid counts, including a service from another
                // package that shares the uid.
                if (uid == appProcessInfo.uid) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Any failure, such as an unknown package, is swallowed and reported as -1.
     */
    private fun getPackageUid(context: Context, packageName: String): Int {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
            return applicationInfo.uid
        } catch (ignored: java.lang.Exception) {

        }
        return -1
    }




    /**
     * Reads this app's own package info and returns null if the lookup fails.
     */
    fun getAppVersion(ctx: Context): String? {
        val manager = ctx.packageManager
        var info: PackageInfo? = null
        try {
            info = manager.getPackageInfo(ctx.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return if (info != null) {
            info.versionName
        } else {
            null
        }
    }

    /**
     * Same lookup as getAppVersion but returns the integer code, or -1 on failure.
     */
    fun getAppVersionCode(ctx: Context): Int {
        val manager = ctx.packageManager
        var info: PackageInfo? = null
        try {
            info = manager.getPackageInfo(ctx.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return if (info != null) {
            info.versionCode
        } else {
            -1
        }
    }

}

/*
 * Runs when the app's process starts, since the system creates declared providers before
 * Application.onCreate. onCreate keeps the Application in the companion object, where SPUtils,
 * OfflineSPUtils and isDebugMode read it. It also registers lifecycle callbacks that add each
 * created activity to ActivityHolder and remove it on destroy. The provider serves no data: query,
 * getType, insert, delete and update answer only null or 0.
 */
package com.ixsalix.android.pkwebview.impl.init

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * 随应用启动的初始化入口(在 manifest 中声明), 保存 application 并维护 ActivityHolder
 */
class InitContentProvider : ContentProvider() {

    companion object {
        /**
         * Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var application: Application

        /**
         * 应用是否可调试
         */
        fun isDebugMode(): Boolean {
            // Tests the FLAG_DEBUGGABLE bit of the app's flags.
            return (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }
    }

    override fun onCreate(): Boolean {
        // The system gives the provider its context before onCreate, so the !! holds here; an app
        // process's application context is its Application.
        application = context!!.applicationContext as Application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Only created and destroyed are tracked, so the holder keeps each activity from
            // creation to destruction, whether it is started, paused or stopped.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ActivityHolder.instance.addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityHolder.instance.removeActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // Returning true tells the system the provider has loaded.
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}

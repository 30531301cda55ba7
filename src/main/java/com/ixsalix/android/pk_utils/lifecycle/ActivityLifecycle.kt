/*
 * Provides an open lifecycle-callback base whose hooks all do nothing, so a subclass overrides
 * only the events it needs; instances added to BaseApplication.activityLifecycleCallbacks receive
 * each event after the application's own hook.
 */
package com.ixsalix.android.pk_utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

//我们也可以使用BaseApplication在全局监听所有Activity的生命周期
open class ActivityLifecycle : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}

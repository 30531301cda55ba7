/*
 * Registers an inner lifecycle listener in onCreate that, for every activity event, first calls
 * the matching open hook on the application and then each ActivityLifecycle in the shared
 * companion list. It also keeps ActivityHolder in step, pushing an activity when started and
 * removing it when stopped or destroyed.
 */
package com.ixsalix.android.pk_utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class BaseApplication:Application() {

    override fun onCreate() {
        super.onCreate()
        // Callbacks arrive only after this registration, so a subclass overriding onCreate must
        // call super for the hooks, the holder and the shared list to work.
        registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks())
    }

    private inner class ActivityLifecycleCallbacks :Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            onActivityCreatedListener(activity,savedInstanceState)
            activityLifecycleCallbacks.forEach {
                it.onActivityCreated(activity, savedInstanceState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            // Pushed on start rather than create, so a stopped activity that starts again is
            // pushed again after its removal on stop.
            ActivityHolder.instance.addActivity(activity)
            onActivityStartedListener(activity)
            activityLifecycleCallbacks.forEach {
                it.onActivityStarted(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            onActivityResumedListener(activity)
            activityLifecycleCallbacks.forEach {
                it.onActivityResumed(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            onActivityPausedListener(activity)
            activityLifecycleCallbacks.forEach {
                it.onActivityPaused(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            ActivityHolder.instance.removeActivity(activity)
            onActivityStoppedListener(activity)
            activityLifecycleCallbacks.forEach {
                it.onActivityStopped(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            onActivitySaveInstanceStateListener(activity,outState)
            activityLifecycleCallbacks.forEach {
                it.onActivitySaveInstanceState(activity,outState)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Usually already removed on stop; Stack.remove of an absent element returns false and
            // leaves the stack unchanged.
            ActivityHolder.instance.removeActivity(activity)
            onActivityDestroyedListener(activity)
            activityLifecycleCallbacks.forEach {
                it.onActivityDestroyed(activity)
            }
        }
    }


    /**
     * These hooks do nothing by default; each runs before the shared list's listeners for the same
     * event.
     */
    open fun onActivityCreatedListener(activity: Activity, savedInstanceState: Bundle?){

    }

    open fun onActivityStartedListener(activity: Activity){

    }

    open fun onActivityResumedListener(activity: Activity){

    }

    open fun onActivityPausedListener(activity: Activity){

    }

    open fun onActivityStoppedListener(activity: Activity){

    }

    open fun onActivitySaveInstanceStateListener(activity: Activity, outState: Bundle){

    }

    open fun onActivityDestroyedListener(activity: Activity){

    }

    companion object{
        /**
         * Listeners here are called in insertion order for every activity event of the
         * application.
         */
        val activityLifecycleCallbacks = mutableListOf<ActivityLifecycle>()
    }

}

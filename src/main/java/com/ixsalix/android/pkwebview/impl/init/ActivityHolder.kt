/*
 * Tracks live activities on a stack so topActivity is the most recently added activity not yet
 * removed, or null when none remain; one shared instance is created lazily under a lock.
 */
package com.ixsalix.android.pkwebview.impl.init

import android.app.Activity

import java.util.Stack

import kotlin.LazyThreadSafetyMode

class ActivityHolder {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityHolder()
        }
        @JvmName("obtainInstance") fun getInstance() = instance
    }

    private var store = Stack<Activity>()

    fun addActivity(activity: Activity) {
        store.push(activity)
    }

    fun removeActivity(activity: Activity) {
        // Removes the given activity wherever it sits, so removing a lower one leaves topActivity
        // unchanged.
        store.remove(activity)
    }

    val topActivity: Activity? get() {
        return if (store.empty()) {
            null
        } else store.peek()
    }

}

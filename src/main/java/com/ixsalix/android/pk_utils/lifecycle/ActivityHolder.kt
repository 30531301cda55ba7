/*
 * Keeps a stack of activities so the most recently pushed one can be read back as the top
 * activity, shared through one lazily created, synchronized instance.
 */
package com.ixsalix.android.pk_utils.lifecycle

import android.app.Activity
import java.util.Stack
import kotlin.LazyThreadSafetyMode

class ActivityHolder {

    private val store = Stack<Activity>()

    internal fun addActivity(activity: Activity) {
        store.push(activity)
    }

    internal fun removeActivity(activity: Activity) {
        store.remove(activity)
    }

    /**
     * Null when the stack is empty; removal may take any entry, so the top is the latest pushed
     * activity still held.
     */
    val topActivity:Activity?
        get() {
           return if(store.empty()){
                null
            }else{
                store.peek()
            }

        }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityHolder()
        }
    }
}

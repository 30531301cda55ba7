/*
 * Throttles repeated clicks per tag by remembering the time of the last accepted click in a shared
 * map.
 */
package com.ixsalix.android.pk_utils

object UtilFastClick {
    private val lastClickTimes = HashMap<String, Long>()
    //按键快因检测
    fun isFastClick(tag: String = "default", time: Long = 1000): Boolean {
        val now = System.currentTimeMillis()
        if (lastClickTimes[tag] != null){
            if (now - lastClickTimes[tag]!! < time){
                return true
            }
        }
        // Only accepted clicks update the time. With a time of 1000, clicks at 0, 500 and 1100
        // give false, true and false, since 1100 - 0 >= 1000.
        lastClickTimes.put(tag, now)
        return false
    }
    fun isFastClick(tag: String = "default"): Boolean { return isFastClick(tag, 1000) }
    fun isFastClick(time: Long = 1000): Boolean { return isFastClick("default", time) }
}

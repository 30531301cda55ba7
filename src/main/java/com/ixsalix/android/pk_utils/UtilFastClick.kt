package com.ixsalix.android.pk_utils

object UtilFastClick {
    private val hashMap = HashMap<String, Long>()
    //按键快因检测
    fun isFastClick(tag: String = "default", time: Long = 1000): Boolean {
        val time_ = System.currentTimeMillis()
        if (hashMap[tag] != null){
            // Inside the window the stored time is not refreshed, so the window counts from the
            // last accepted click.
            if (time_ - hashMap[tag]!! < time){
                return true
            }
        }
        hashMap.put(tag, time_)
        return false
    }
    fun isFastClick(tag: String = "default"): Boolean { return isFastClick(tag, 1000) }
    fun isFastClick(time: Long = 1000): Boolean { return isFastClick("default", time) }
}

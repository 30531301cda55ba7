/*
 * Stores integer settings in the private preferences file pk_utils_config. Until initContext runs,
 * sp is null, so getSPInt returns the given default and putSPInt drops the value without error.
 */
package com.ixsalix.android.pk_utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 配置，使用前先 initContext
 */
object UtilSpConfig {
    private const val SP_NAME = "pk_utils_config"

    private var sp: SharedPreferences? = null

    fun initContext(context: Context) {
        // Uses the application context, so the kept preferences object does not hold on to the
        // passed activity or service.
        sp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun getSPInt(key: String, default: Int): Int {
        return sp?.getInt(key, default) ?: default
    }

    fun putSPInt(key: String, value: Int) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp?.edit()?.putInt(key, value)?.apply()
    }
}

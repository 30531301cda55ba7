/*
 * Keeps string records for offline packages in the private preferences file pk_offline_sp. They
 * are looked up on each call through InitContentProvider.application, so this works only once that
 * provider has been created.
 */
package com.ixsalix.android.pkwebview.impl.offline.util

import android.content.Context
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider

/**
 * 离线包记录的本地存储
 */
object OfflineSPUtils {
    private const val SP_NAME = "pk_offline_sp"

    private val sp get() = InitContentProvider.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getSPString(key: String, defValue: String): String {
        return sp.getString(key, defValue) ?: defValue
    }

    fun putSPString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
}

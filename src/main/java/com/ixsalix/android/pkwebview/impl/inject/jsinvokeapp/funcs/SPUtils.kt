/*
 * Keeps string values for the page's cache calls in the private preferences file pk_webview_sp. sp
 * is a getter, so every call looks the preferences up again through
 * InitContentProvider.application. That needs the provider's onCreate to have run.
 */
package com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.funcs

import android.content.Context
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider

/**
 * H5 缓存(putString/getString)的本地存储
 */
object SPUtils {
    private const val SP_NAME = "pk_webview_sp"

    private val sp get() = InitContentProvider.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getSPString(key: String, defValue: String): String {
        // The elvis covers the null that Java's getString may return, so callers get a non-null
        // string.
        return sp.getString(key, defValue) ?: defValue
    }

    fun putSPString(key: String, value: String) {
        // apply changes the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value).apply()
    }

    fun removeByKey(key: String) {
        sp.edit().remove(key).apply()
    }

    fun clearAll() {
        // Clears every key in pk_webview_sp only; other preferences files are untouched.
        sp.edit().clear().apply()
    }
}

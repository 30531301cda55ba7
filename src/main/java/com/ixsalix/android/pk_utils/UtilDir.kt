/*
 * Resolves or creates a named subdirectory under the app's internal files directory. It returns an
 * empty string when the directory cannot be made.
 */
package com.ixsalix.android.pk_utils

import android.content.Context
import java.io.File

object UtilDir {

    fun getOfflineDir(context: Context, subdir: String): String {
        val base = context.filesDir ?: return ""

        val dir = File(base, subdir)

        // mkdirs returns false when the directory already exists, so the existence check keeps an
        // existing directory from counting as a failure.
        val ok = dir.mkdirs() || (dir.exists() && dir.isDirectory)
        if (!ok) return ""

        return dir.absolutePath
    }

}

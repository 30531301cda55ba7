package com.ixsalix.android.update.lib

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * 安装APK
 */
object UpdateUtil {

    /**
     * 打开系统安装界面. The file must lie under cacheDir/apkupdate, the path the manifest's
     * FileProvider (authority packageName + ".fileprovider") shares.
     */
    fun install(context: Context, file: File, force: Boolean) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/*
 * Looks up a content type from the text after the URL's last dot.
 */
package com.ixsalix.android.pkwebview.impl.offline.util

object MimeTypeMapUtil {

    /**
     * 获取文件contentType
     */
    fun getMimeType(url: String): String {
        val list = url.split(".")
        return MimeTypeMapUtils.getMimeTypeFromExtension(list[list.size - 1])
    }
}

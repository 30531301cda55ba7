/*
 * Maps a file extension to a MIME type for web resources. The fixed table is checked first, so
 * common web types get the same answer on every device. Android's MimeTypeMap comes next, then
 * application/octet-stream when both have nothing.
 */
package com.ixsalix.android.pkwebview.impl.offline.util

import android.webkit.MimeTypeMap

object MimeTypeMapUtils {

    //常用的web资源类型
    private val mimeTypes = mapOf(
        "html" to "text/html", "htm" to "text/html", "css" to "text/css", "txt" to "text/plain",
        "xml" to "text/xml", "js" to "application/javascript", "mjs" to "application/javascript",
        "json" to "application/json", "wasm" to "application/wasm", "png" to "image/png",
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif", "webp" to "image/webp",
        "svg" to "image/svg+xml", "ico" to "image/x-icon", "woff" to "font/woff", "woff2" to "font/woff2",
        "ttf" to "font/ttf", "otf" to "font/otf", "mp3" to "audio/mpeg", "wav" to "audio/wav",
        "mp4" to "video/mp4", "webm" to "video/webm"
    )

    /**
     * 根据文件后缀获取contentType, 未知类型为 application/octet-stream
     */
    fun getMimeTypeFromExtension(extension: String): String {
        // Case is folded first, so "PNG" gives image/png. The extension is expected without its
        // dot, as in png.
        val ext = extension.lowercase()
        return mimeTypes[ext] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
    }
}

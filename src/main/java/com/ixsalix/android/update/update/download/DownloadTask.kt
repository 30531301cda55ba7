/*
 * Downloads one URL to a local file and reports to a listener. The caller sets the target path and
 * the listener, then calls execute, which starts a coroutine on the main thread. It calls onStart,
 * runs the transfer on the IO dispatcher, then calls onFinish with the path. Any error, including
 * a status other than 200, goes to onFail with the exception text instead.
 */
package com.ixsalix.android.update.update.download

import android.content.Context
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 下载APK文件
 */
class DownloadTask(context: Context) {
    /**
     * FileOutputStream on this path creates the file or overwrites an existing one.
     */
    private var filePath: String = ""//保存路径, 由 setFilePath 设置
    private var mListener: DownloadListener? = null

    interface DownloadListener {
        fun onStart()

        /** 下载进度 0-100 */
        fun onProgressUpdate(progress: Int)

        fun onFinish(path: String)

        fun onFail(msg: String)
    }

    fun setFilePath(path: String) {
        this.filePath = path
    }

    fun setDownloadListener(listener: DownloadListener) {
        this.mListener = listener
    }

    /**
     * Downloads on the IO dispatcher; every listener call comes on the main thread.
     */
    fun execute(url: String) {
        GlobalScope.launch(Dispatchers.Main) {
            mListener?.onStart()
            try {
                withContext(Dispatchers.IO) { download(url) }
                mListener?.onFinish(filePath)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onFail(e.toString())
            }
        }
    }

    private suspend fun download(url: String) {
        val urlConnection = URL(url).openConnection() as HttpURLConnection
        try {
            urlConnection.connect()
            // Any status other than 200 becomes an IOException and so reaches onFail.
            if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("updateApp: 下载失败 ${urlConnection.responseCode}")
            }
            // The progress is reported only when the length is known, once a percent.
            val total = urlConnection.contentLengthLong
            var count = 0L
            // Starting at -1 makes the first chunk report, even at 0%.
            var progress = -1
            urlConnection.inputStream.use { input ->
                FileOutputStream(filePath).use { output ->
                    val buffer = ByteArray(8192)//缓冲区
                    var length = input.read(buffer)
                    while (length != -1) {
                        output.write(buffer, 0, length)
                        count += length
                        // Integer division floors: with total 1000000, 8192 bytes read give 0 and
                        // 10000 bytes give 1. A report is sent only when this value changes, so
                        // there are at most 101 reports.
                        if (total > 0 && (count * 100 / total).toInt() != progress) {
                            progress = (count * 100 / total).toInt()
                            // Each report switches to the main thread and back, so the listener
                            // gets it on the main thread while the copy loop waits.
                            withContext(Dispatchers.Main) { mListener?.onProgressUpdate(progress) }
                        }
                        length = input.read(buffer)
                    }
                }
            }
        } finally {
            // The connection is released in every case, including when the status check throws.
            urlConnection.disconnect()
        }
    }
}

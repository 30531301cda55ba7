/*
 * Fetches an app-update check with an HTTP GET in a background coroutine and passes the result to
 * a callback. request opens the connection and reads the whole body through
 * getStringFromInputStream. It passes non-empty text to parseResponse, which unwraps the update
 * bean from the response envelope. success runs only when all three steps yield a value; every
 * failure ends quietly, leaving at most a log line or a printed stack trace.
 */
package com.ixsalix.android.update.update.request

import com.google.gson.Gson
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.update.update.javabean.ResponseUpdateCheckBean
import com.ixsalix.android.update.update.javabean.UpdateCheckBean
import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 请求该App更新的网络接口请求类
 **/
object UpdateRequest {

    /**
     * Returns at once. success is invoked later on the coroutine's thread from GlobalScope's
     * default dispatcher, not on the caller's thread. It is never invoked for a non-200 status, an
     * empty body, a null data field or any exception.
     */
    fun request(appUpdateUrl : String , success : (UpdateCheckBean) -> Unit){
        GlobalScope.launch {
            var inputStream: InputStream? = null
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(appUpdateUrl)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("Accept", "application/json")
                urlConnection.requestMethod = "GET"
                urlConnection.setRequestProperty("Cache-Control", "no-cache")
                urlConnection.connect()
                // Any other status code, redirects included, ends the request with nothing logged
                // and no callback.
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.inputStream
                    val response = getStringFromInputStream(inputStream)
                    if(!TextUtils.isEmpty(response)){
                        parseResponse(response)?.run { success(this) }
                    } else {
                        UtilLog.d("updateApp: 请求更新App接口响应格式不正确}");
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()

            } finally {
                // The finally block runs on every path, including when URL parsing, connect or
                // read throws, so the connection is always disconnected.
                inputStream?.close()
                urlConnection?.disconnect()
            }
        }

    }

    /**
     * Drains the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset. On a read error it prints the stack trace and returns an empty
     * string, which request treats as no response. It also closes the caller's stream itself.
     */
    @Throws(IOException::class)
    private fun getStringFromInputStream(inputStream: InputStream) : String{
        var outputStream: ByteArrayOutputStream? = null
        try {
            outputStream = ByteArrayOutputStream()
            var length: Int
            val buffer = ByteArray(1024)//缓冲区
            length = inputStream.read(buffer)
            while (length != -1) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)

            }
            return outputStream.toString()

        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            outputStream?.close()
            inputStream.close()
        }
        return ""
    }

    /**
     * The update sits under the envelope's data. Gson returns null for empty or "null" JSON, and
     * without data there is no update; the caller then skips success.
     */
    private fun parseResponse(response: String) : UpdateCheckBean? = Gson().fromJson(response, ResponseUpdateCheckBean::class.java)?.data


}

/*
 * Downloads a URL's body as a UTF-8 string with a plain GET request that asks for JSON. A non-200
 * status and any exception both give an empty string.
 */
package com.ixsalix.android.pk_utils

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class UtilJsonUrl {
    companion object {
        /**
         * Created once on first access. The synchronized lazy mode ensures concurrent first calls
         * share one instance.
         */
        val instance: UtilJsonUrl by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UtilJsonUrl() }
    }

    fun getJsonFile(url: String): String {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestProperty("Accept", "application/json")
            connection.requestMethod = "GET"
            connection.connect()

            // A non-200 status gives the same empty result as a network failure, so callers cannot
            // tell the two apart.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return ""

            return readString(connection.getInputStream())
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            // Runs on every exit path, including the early return for a bad status.
            connection?.disconnect()
        }
    }

    private fun readString(`is`: InputStream): String {
        val bos = ByteArrayOutputStream()
        var chunk: Int
        val data = ByteArray(4096)
        try {
            // Copies up to 4096 bytes per read until read returns -1 at end of stream.
            while (-1 != `is`.read(data).also { chunk = it }) {
                bos.write(data, 0, chunk)
            }
            bos.flush()
        } finally {
            `is`.close()
            bos.close()
        }
        // Decodes as UTF-8 whatever charset the server declares.
        return bos.toString("UTF-8")
    }
}

/*
 * Loads bitmaps from the app's assets and writes bitmaps to disk as PNG files. Both methods
 * swallow errors. Loading returns null, and saving prints the stack trace. Both close their stream
 * in finally.
 */
package com.ixsalix.android.pk_utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object UtilBitmap {

    /**
     * Returns null if the asset is missing or cannot be decoded. The stream is closed on both
     * paths.
     */
    fun getAssetsBitmap(context: Context, path: String): Bitmap? {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.assets.open(path)
            BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            null
        } finally {
            inputStream?.close()
        }
    }

    fun loadBigBitmap(){}

    /**
     * The default file name is taken from the current time when the call is made. The target
     * directory must already exist, because FileOutputStream does not create parent directories.
     */
    fun saveToFile(bitmap: Bitmap, distPath: String, fileName: String = SimpleDateFormat("yyyyMMddhhmmSSssss").format(Date()) + ".png") {
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(File(distPath, fileName))
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            outputStream?.close()
        }
    }

}

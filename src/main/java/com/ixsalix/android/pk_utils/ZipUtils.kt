/*
 * Extracts a zip archive read from a stream into a directory on disk, entry by entry.
 */
package com.ixsalix.android.pk_utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

object ZipUtils {

    /**
     * 解压zip流到目标目录：每个条目（含文件夹）写到 destDir 下，已有的同名文件被覆盖。
     * The stream is closed when done; errors go to the caller.
     */
    @Throws(IOException::class)
    fun upZipFile(zipStream: InputStream, destDir: String?) {
        // A null destDir throws NullPointerException before anything is read.
        val dest = File(destDir!!)
        ZipInputStream(zipStream).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                // Entry names are paths relative to destDir: an entry "web/js/app.js" is written
                // to destDir/web/js/app.js.
                val file = File(dest, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Parent folders are made for each file, since an archive need not list a
                    // folder before its files.
                    file.parentFile?.mkdirs()
                    // copyTo reads the ZipInputStream only to the end of the current entry, and
                    // each output file is closed right after.
                    FileOutputStream(file).use { zis.copyTo(it) }
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
    }
}

/*
 * Downloads a zip archive into a directory, unpacks archive streams through ZipUtils, computes a
 * file's MD5 hex digest and copies a stream into a file. Each method handles errors its own way.
 * download reports through its callback and upzip returns a boolean. upzipAssets only prints
 * errors, md5 returns an empty string, and writeBytesToFile prints and rethrows.
 */
package com.ixsalix.android.pk_utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UtilZip {

    fun download(
        fileName: String,
        urlString: String,
        saveToDir: String,
        callback:(isSuccess:Boolean,filePath:String) -> Unit) {

        // This launches on GlobalScope's default dispatcher, so the callback runs on a background
        // thread and the method returns at once. No Job is handed back to the caller.
        GlobalScope.launch{
            var inStream: InputStream? = null
            var fos: FileOutputStream? = null

            try {
                val url = URL(urlString)
                val urlConnect = url.openConnection()
                inStream = urlConnect.getInputStream()

                // SAVE THE ZIP FILE TO THE DEVICE
                val saveDir = File(saveToDir)

                // The result of mkdirs is not checked. If the directory still cannot be created,
                // FileOutputStream throws and the callback receives false.
                if (!saveDir.exists()) {
                    saveDir.mkdirs()
                }

                // ".zip" is appended to the name; for example, fileName "data" with saveToDir "/x"
                // writes "/x/data.zip", overwriting any existing file.
                val file = File(saveToDir, "$fileName.zip")

                fos = FileOutputStream(file)

                // 写檔案
                val buffer = ByteArray(1024)
                // Each read copies up to 1024 bytes, and the loop stops when read returns -1.
                var read: Int = inStream.read(buffer) // read -1 = end of data stream.

                while (read >= 0) {
                    fos.write(buffer, 0, read)
                    read = inStream.read(buffer)
                }

                fos.flush()
                callback(true, file.absolutePath)

            } catch (e: Exception) {
                // On failure the path is an empty string, and any partly written file stays on
                // disk.
                callback(false, "")
            } finally {
                // 关闭读写檔案串流
                fos?.close()
                // Both streams are closed after the callback has already run.
                inStream?.close()
            }

        }
    }


    fun upzip(file:File?,destDir:String?):Boolean{

        try {

            // A null file makes the FileInputStream constructor throw, which the generic catch
            // turns into false.
            ZipUtils.upZipFile(FileInputStream(file), destDir)
            return true
        } catch (e: FileNotFoundException) {
            // This case has the same outcome as the generic catch: a printed stack trace and
            // false.
            e.printStackTrace()
        }catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }


    fun upzipAssets(context: Context,assetsPath: String?, destPath: String?) {
        try {
            val assetManager = context.assets
            // A null assetsPath fails at the non-null assertion. Like every other error here, it
            // is only printed and nothing is reported to the caller.
            ZipUtils.upZipFile(assetManager.open(assetsPath!!), destPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }



    fun md5(zipFile:File): String {
        // A missing file, a directory or any read error all give an empty string, not a digest.
        if(!zipFile.exists()){
            return ""
        }

        val digest: MessageDigest
        val buf = ByteArray(1024)
        try {
            if(!zipFile.isFile()){
                return ""
            }
            digest = MessageDigest.getInstance("MD5")
            val inputStream = FileInputStream(zipFile)
            while (true) {
                val len = inputStream.read(buf, 0, 1024)
                if (len == -1) {
                    break
                }
                digest.update(buf, 0, len)
            }
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        // Signum 1 makes the digest read as a positive number. The format pads to 32 hex digits,
        // so a digest starting with byte 0x0f prints as "0f…" rather than "f…".
        val bigInt = BigInteger(1, digest.digest())
        return String.format("%1\$032x", bigInt)
    }



    /**
     * Copies the stream into the file in 2048-byte chunks, replacing any existing content. The
     * output stream is closed here, but the input stream is left open for the caller to close.
     */
    @Throws(IOException::class)
    fun writeBytesToFile(`is`: InputStream, file: File?) {
        var fos: FileOutputStream? = null
        try {
            val data = ByteArray(2048)
            var nbread: Int
            fos = FileOutputStream(file)
            while (true) {
                nbread = `is`.read(data)
                // Read and write errors are printed, then thrown on, so the caller never takes a
                // cut-off file as complete.
                if(nbread<=-1){
                    break
                }
                fos.write(data, 0, nbread)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw ex
        } finally {
            fos?.close()
        }
    }






}

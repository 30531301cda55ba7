/*
 * Keeps track of which offline web resource packages are installed and fetches newer ones.
 * checkUpdate loads the saved record (or, if there is none, the record bundled in assets) into
 * packages, then requests a JSON list from the given URL on an IO coroutine. It downloads each
 * listed package that is newer than both its bundled and its saved version. downloadPackage checks
 * the zip's MD5 and unzips it, then adds the package to packages. After that it saves the whole
 * map to shared preferences. Writes to packages and to the saved record share the lock on this
 * object.
 */
package com.ixsalix.android.pkwebview.impl.offline

import android.content.Context
import android.text.TextUtils
import com.ixsalix.android.pk_utils.UtilDir
import com.ixsalix.android.pk_utils.UtilGson
import com.ixsalix.android.pk_utils.UtilZip
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.exceptions.AppCoroutineExceptionHandler
import com.ixsalix.android.pkwebview.impl.offline.util.OfflineSPUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @description 离线资源管理器
 */
internal object OfflineManager {
    /**
     * Shared-preferences key under which localPackages stores the record as JSON.
     */
    private const val OFFLINE_SP = "pk_offline_packages"

    /**
     * In-memory record keyed by package name; checkUpdate replaces it, and each successful
     * download adds or overwrites one entry.
     */
    var packages: MutableMap<String, PackagesJsonBean>? = LinkedHashMap<String, PackagesJsonBean>()

    /**
     * 检查更新包
     *
     * @param context Context
     * @param url     查询最新资源地址
     */
    fun checkUpdate(context: Context, url: String) {
        // When offline support is disabled, returns before any record is loaded or request is
        // made, so packages keeps its previous value.
        if (WebviewManager.closeOffline) {
            return
        }
        //获取本地缓存包记录
        packages = localPackages
        //获取assets离线文件资源包记录
        val assetsPackages = getAssetPackages(context)
        //本地缓存记录为空时使用assets中的记录
        if (packages == null) {
            // A missing or unparsable saved record falls back to the assets record, or to an empty
            // map if assets have none.
            packages = if (assetsPackages != null) assetsPackages else LinkedHashMap<String, PackagesJsonBean>()
        }
        // The request runs on the IO dispatcher, so checkUpdate returns before any update is
        // checked or downloaded.
        CoroutineScope(Dispatchers.IO + AppCoroutineExceptionHandler.handler).launch {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.setRequestProperty("Accept", "application/json")
                connection.requestMethod = "GET"
                connection.connect()
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val json = readString(connection.inputStream)
                    // A null body becomes an empty string before parsing.
                    val list = UtilGson.instance.gsonToList(json ?: "", PackagesJsonBean::class.java)
                    for (i in list.indices) {
                        val packagesJsonBean = list[i]
                        val packagesJsonBeanLocal = packages?.get(packagesJsonBean.name)
                        val packagesJsonBeanAssets = assetsPackages?.get(packagesJsonBean.name)
                        // A download needs the remote version to beat both records: with assets at
                        // 3 and remote at 5, a saved 4 triggers a download, while a saved 5 does
                        // not; with assets at 5, nothing is fetched.
                        if (packagesJsonBeanAssets == null || packagesJsonBeanAssets.version < packagesJsonBean.version) {
                            if (packagesJsonBeanLocal == null) {
                                downloadPackage(context, packagesJsonBean, i)
                            } else if (packagesJsonBean.version > packagesJsonBeanLocal.version) {
                                downloadPackage(context, packagesJsonBean, i)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
            }
        }
    }

    /**
     * 下载最新的离线包zip文件
     *
     * @param packagesJsonBean 待下载的资源包
     */
    private fun downloadPackage(context: Context, packagesJsonBean: PackagesJsonBean, index: Int) {
        UtilLog.d("更新$packagesJsonBean")
        // The zip goes into the pk_zip_packages offline directory; the callback gets a success
        // flag and the saved file path.
        UtilZip.download(packagesJsonBean.name, packagesJsonBean.url, UtilDir.getOfflineDir(context, "pk_zip_packages"))
        { isSuccess: Boolean, filePath: String ->
            val file = File(filePath)
            // If the download fails or the MD5 differs from sign, nothing is unzipped or recorded,
            // and the zip file is not deleted here.
            if (isSuccess && UtilZip.md5(file) == packagesJsonBean.sign) {
                //解压目录路径
                UtilLog.d("解压到目标目录:" + packagesJsonBean.name)
                val root = UtilDir.getOfflineDir(context, "pk_unzip_packages")
                if (UtilZip.upzip(file, root)) {
                    UtilLog.d("更新内存的:" + packagesJsonBean.name)
                    // Records the package in memory only after a successful unzip.
                    synchronized(this@OfflineManager) { packages?.put(packagesJsonBean.name, packagesJsonBean) }
                    // 删除压缩包
                    if (file.isFile() && file.exists()) {
                        file.delete()
                    }
                    CoroutineScope(Dispatchers.IO + AppCoroutineExceptionHandler.handler).launch {
                        try {
                            // Staggers saves by list position: the package at index 2 waits 2000
                            // ms.
                            delay((index * 1000).toLong())
                            // Saves the whole current map, so each save also includes entries
                            // added by earlier downloads.
                            synchronized(this@OfflineManager) { localPackages = packages!! }
                        }catch (e: Exception){ e.printStackTrace() }
                    }

                }
            }
        }
    }

    /**
     * 资源包本地记录
     */
    private var localPackages: MutableMap<String, PackagesJsonBean>?
        get() {

            // Reads preferences on every access; an empty string or a parse error yields null,
            // which checkUpdate treats as no saved record.
            val spString = OfflineSPUtils.getSPString(OFFLINE_SP, "")
            if (TextUtils.isEmpty(spString)) return null
            try {
                return UtilGson.instance.gsonToMaps(spString, PackagesJsonBean::class.java)?.toMutableMap()
            } catch (e: Exception) {
                return null
            }
        }
        /**
         * @param packages 资源包本地记录
         */
        private set(packages) {
            // Serializes the whole map to JSON and overwrites the stored string.
            OfflineSPUtils.putSPString(OFFLINE_SP, UtilGson.instance.gsonString(packages!!))
        }

    /**
     * assets中的资源包记录
     *
     * @param context Context
     * @return assets中的资源包记录
     * 固定存放在assets/offline/packages.json
     */
    private fun getAssetPackages(context: Context): MutableMap<String, PackagesJsonBean>? {
        try {
            // The bundled record sits at a fixed asset path; any read or parse error makes this
            // method return null.
            val input = context.getAssets().open("offline/packages.json")
            val json = readString(input)
            input.close()

            if (TextUtils.isEmpty(json)) return null
            val list = UtilGson.instance.gsonToList(json!!, PackagesJsonBean::class.java)
            val hashMap: MutableMap<String, PackagesJsonBean> = LinkedHashMap()

            // If two entries share a name, the later one wins.
            for (packagesJsonBean in list) hashMap[packagesJsonBean.name] = packagesJsonBean
            return hashMap
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes it as UTF-8; the input is closed
     * in the finally block even when a read throws.
     */
    internal fun readString(input: InputStream): String? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            val byteBuffer = ByteArray(4096)
            while (true) {
                val sz = input.read(byteBuffer)
                if (-1 == sz) break
                byteArrayOutputStream.write(byteBuffer, 0, sz)
            }
            byteArrayOutputStream.flush()
        } finally {
            input.close()
            byteArrayOutputStream.close()
        }
        return byteArrayOutputStream.toString("UTF-8")
    }
}

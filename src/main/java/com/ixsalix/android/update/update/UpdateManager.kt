/*
 * Checks a server for a newer app version and, if there is one, shows a dialog that downloads and
 * installs the APK. update records the installed version code, clears the apkupdate cache folder,
 * then sends the request in a coroutine. If a dialog is already showing, it sends the request only
 * when that dialog is a forced update for a version newer than the installed one. A response goes
 * through handleBestVersion, then dialogTip, then showSimpleDialog. currentVersionNo is shared
 * state that update sets before any of these comparisons run.
 */
package com.ixsalix.android.update.update

import android.app.Activity

import com.ixsalix.android.pk_utils.UtilSpConfig
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.update.lib.UpdateUtil
import com.ixsalix.android.update.update.dialog.UpdateTipDialog
import com.ixsalix.android.update.update.download.DownloadTask
import com.ixsalix.android.update.update.javabean.UpdateCheckBean
import com.ixsalix.android.update.update.request.UpdateRequest
import com.ixsalix.android.pk_utils.UtilApp

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * UpdateManager.kt
 *
 * 自动更新管理类
 */
class UpdateManager {


    /**
     * Stays -1 until update runs, so dialogTip would accept any versionNo above -1 before then.
     */
    private var currentVersionNo: Int = -1

    /**
     * 检查更新
     *
     * @param topActivity 触发更新的Activity
     * @param url app版本升级的请求地址
     */
    fun update(topActivity: Activity, url: String) {
        currentVersionNo = UtilApp.getAppVersionCode(topActivity)
        UtilSpConfig.initContext(topActivity)
        if (topActivity.isFinishing) {
            UtilLog.d("updateApp: 检查更新时Activity状态不正常")
        } else {
            // Old downloaded APKs are removed on every check that gets past the finishing test,
            // before any new download starts.
            deleteCacheFile(topActivity)
            if (!UpdateTipDialog.haveShow) {
                GlobalScope.launch {
                    requestAppVersionInfo(topActivity, url)
                }
            } else if (UpdateTipDialog.force && UpdateTipDialog.versionNo > currentVersionNo) {
                // 如果已经显示了某个弹框，并且是强制更新，要判断是不是这个弹框的版本新点。新的话，就在弹框
                GlobalScope.launch {
                    requestAppVersionInfo(topActivity, url)
                }
            }
        }
    }

    /**
     * 删除缓存文件
     */
    private fun deleteCacheFile(topActivity: Activity): Boolean {
        val tempDir = File("${topActivity.cacheDir}/apkupdate")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        val files = tempDir.listFiles()
        if (files != null) {
            // Only plain files directly inside apkupdate are deleted; subfolders are left in
            // place.
            for (zip in files) {
                if (zip.exists() && zip.isFile) {
                    zip.delete()
                }
            }
        }
        return false
    }

    /**
     * 简单弹框
     *
     */
    private fun showSimpleDialog(
        topActivity: Activity,
        updateCheckBean: UpdateCheckBean
    ) {
        val dialog = UpdateTipDialog()
        dialog.setVersion(updateCheckBean.version)
        dialog.setVersionNo(updateCheckBean.versionNo)
        dialog.setDesc(updateCheckBean.updateInfo)
        dialog.setTitle(updateCheckBean.updateTitle)
        // updateType "1" marks a forced update, the same test that handleBestVersion uses.
        dialog.force(updateCheckBean.updateType == "1")
        dialog.setIcon(updateCheckBean.icon)
        dialog.setListener { update ->
            if (update) {
                val downloadTask = DownloadTask(topActivity)
                val tempDir = File("${topActivity.cacheDir}/apkupdate")
                if (!tempDir.exists()) {
                    tempDir.mkdirs()
                }
                // The file name comes from the server's version string, for example "2.1" gives
                // app_2.1.apk. A version containing path segments could resolve outside tempDir,
                // which the next check rejects.
                val file = File(tempDir, "/app_${updateCheckBean.version}.apk")
                if (!isInsideDir(tempDir, file)) {
                    UtilLog.d("updateApp: 版本号不合法")
                    dialog.dismissAllowingStateLoss()
                    return@setListener
                }
                downloadTask.setFilePath(file.absolutePath)
                downloadTask.setDownloadListener(object : DownloadTask.DownloadListener {
                    override fun onStart() {

                    }

                    override fun onProgressUpdate(progress: Int) {
                        dialog.setProgress(topActivity, progress)
                    }

                    // The installer is given the local file that was passed to setFilePath, not
                    // the path argument.
                    override fun onFinish(path: String) {
                        UtilLog.d("updateApp: 安装APP")
                        UpdateUtil.install(topActivity, file, false)
                        dialog.dismissAllowingStateLoss()
                    }

                    override fun onFail(msg: String) {
                        dialog.dismissAllowingStateLoss()
                    }
                })
                downloadTask.execute(updateCheckBean.downloadAddr)
            }
        }
        dialog.show(topActivity.fragmentManager, "update")
    }

    /**
     * 判断文件是否位于指定目录内
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        // The trailing separator stops a sibling folder from matching the prefix, for example
        // /cache/apkupdate2/a.apk does not start with /cache/apkupdate/.
        val dirPath = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(dirPath)
    }

    /**
     * 向服务器请求App当前最新版本信息，并和本地已安装的App的版本进行比较，如果不一致，就启动更新程序
     */
    private fun requestAppVersionInfo(topActivity: Activity, url: String) {
        UtilLog.d("updateApp: 请求更新App接口")
        UpdateRequest.request(url) {
            UtilLog.d("updateApp: 请求更新App接口成功$it")
            handleBestVersion(topActivity, it)
        }
    }


    /**
     * 处理相关逻辑,直接弹框
     */
    private fun handleBestVersion(topActivity: Activity, updateCheckBean: UpdateCheckBean) {
        if (updateCheckBean.updateType == "1") {//强制更新类型，弹框必需显示
            UtilLog.d("updateApp: 强制更新直接弹框")
            dialogTip(topActivity, updateCheckBean)
        } else {//其他升级类型
            // The skipped version defaults to 0. A non-forced update whose versionNo equals it
            // shows no dialog, for example a stored 12 with a server 12. Forced updates skip this
            // check.
            val skipVersion = UtilSpConfig.getSPInt("skipVersionNo", 0)
            if (skipVersion == updateCheckBean.versionNo) {//用户跳过了的版本
                UtilLog.d("updateApp: 版本和跳过更新的版本一致,不弹")
                return
            } else {
                dialogTip(topActivity, updateCheckBean)
            }
        }
    }

    /**
     * 弹框处理
     * 只有比当前安装版本新的版本才弹框
     *
     */
    private fun dialogTip(topActivity: Activity, updateCheckBean: UpdateCheckBean) {
        // The comparison is strict, so a server version equal to the installed one shows no
        // dialog.
        if (updateCheckBean.versionNo > currentVersionNo) {
            UtilLog.d("updateApp: 弹框提示更新")
            showSimpleDialog(topActivity, updateCheckBean)
        }
    }
}

/*
 * Serves a WebView's page loads. Injection state is reset when a page starts, InjectProcess
 * injects when it finishes, and resource requests may be answered from local files.
 * shouldInterceptRequest tries an unzipped offline package first, then the app's assets under
 * offline. Otherwise it leaves the request to the default handling, which also happens when
 * offline loading is closed for the URL or the request is not a GET with a path.
 */
package com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient

import android.graphics.Bitmap
import com.ixsalix.android.pk_utils.UtilDir
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.inject.InjectProcess
import com.ixsalix.android.pkwebview.impl.offline.util.MimeTypeMapUtil
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient.base.BaseWebViewClient
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import java.io.File
import java.io.FileInputStream

/**
 * DefaultWebViewClient.kt
 *
 * CustomWebView 默认使用的 client: 页面加载完成后注入JS, 离线包/内置资源拦截
 *
 */
class DefaultWebViewClient : BaseWebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        //新页面需要重新注入
        InjectProcess.resetInject()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        InjectProcess.loopInject(view)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val path = request.url.path
        //关闭了离线加载的URL及其下的URL(没有列表时全部关闭)不拦截
        val disabled = WebviewManager.closeOffline && WebviewManager.disableList?.any { url.startsWith(it) } != false
        // Only GET requests that have a path are served locally.
        if (disabled || request.method != "GET" || path.isNullOrEmpty()) {
            return super.shouldInterceptRequest(view, request)
        }
        val mimeType = MimeTypeMapUtil.getMimeType(path)
        //优先使用已解压的离线包
        val file = File(UtilDir.getOfflineDir(view.context, "pk_unzip_packages") + path)
        if (file.isFile) {
            // Every local file is answered with UTF-8 as its charset, whatever its type.
            return WebResourceResponse(mimeType, "UTF-8", FileInputStream(file))
        }
        //其次使用assets中的内置资源
        if (!WebviewManager.disableAssetResource) {
            try {
                // Assets are looked up at offline plus the path, for example
                // offline/app/index.html. open throws when the asset is missing, and the request
                // falls through to the default.
                return WebResourceResponse(mimeType, "UTF-8", view.context.assets.open("offline$path"))
            } catch (e: Exception) {
                //内置资源中没有该文件
            }
        }
        return super.shouldInterceptRequest(view, request)
    }
}

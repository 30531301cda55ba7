/*
 * Front door for the web container. It opens BaseWebviewActivity with a "url" extra, either reused
 * or as a new page. It holds the offline-package switches and starts X5 core set-up plus a
 * preloaded blank WebView once the user accepts the privacy terms. It also bridges JS calls to
 * Flutter: invokeFlutterFunc passes a method, params and callbackId to the one registered
 * listener, and the Flutter side must answer with success or error using that same callbackId so
 * CallidMappingCallbck can find the waiting JS callback.
 */
package com.ixsalix.android.pkwebview.api

import android.content.Context
import android.content.Intent

import com.ixsalix.android.pkwebview.impl.init.InitContentProvider
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.CallidMappingCallbck
import com.ixsalix.android.pkwebview.impl.offline.OfflineManager
import com.ixsalix.android.pkwebview.impl.preload.prewebview.PreWebview
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import com.ixsalix.android.pkwebview.impl.x5.X5Init

import org.json.JSONObject

object WebviewManager {

    /**
     * URL list last given to disableOffline; stays null until then and may be set back to null by
     * it.
     */
    var disableList: List<String>? = null
    /**
     * Defaults to a no-op, so calls that arrive before setInvokeFlutterListener are dropped
     * instead of failing.
     */
    private var invokeFlutterListener: (String, JSONObject, String) -> Unit = { _, _, _ -> }

    /**
     * 默认不关闭离线加载
     */
    var closeOffline = false
    /**
     * 默认不关闭H5内置资源加载
     */
    var disableAssetResource = false

    /**
     * 默认无子页面的Webview, 在打开时,默认复用新页面,如果希望在新页面打开这个URL,必须使用本方法.
     * @param context
     * @param url
     */
    fun loadUrlOnNewPage(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        context.startActivity(Intent(context, BaseWebviewActivity::class.java).apply {
            putExtra("url", url)
            // The only difference from loadUrl is this true "newPage" extra.
            putExtra("newPage", true)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    /**
     * 加载网页, 默认URL没有子Webview时, 默认复用新页面,
     * 如果希望使用新页面打开,必须使用别的方法
     *
     */
    fun loadUrl(context: Context, url: String) {
        context.startActivity(Intent(context, BaseWebviewActivity::class.java).apply {
            putExtra("url", url)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    /**
     * 关闭某些URL的离线加载
     * @param disableList
     */
    fun disableOffline(disableList: List<String>?) {
        // closeOffline becomes true even when the list is null or empty.
        closeOffline = true
        this.disableList = disableList
    }

    /**
     * 检查离线包更新, 下载并解压有新版本的离线包
     * @param url 离线包列表地址
     */
    fun checkOfflineUpdate(context: Context, url: String) {
        OfflineManager.checkUpdate(context, url)
    }

    /**
     * 初始化X5WebCore, 应该在用户同意隐私协议之后进行内核初始化
     *
     */
    fun initOnAgreeUserProtocol(context: Context) {
        // sContext is assigned before init runs, so it is set before the empty completion callback
        // can fire.
        X5Init.sContext = context
        X5Init.init(context) {}
        // Warms a WebView on about:blank using the application from InitContentProvider rather
        // than the passed context.
        PreWebview.init(InitContentProvider.application).preLoad("about:blank")
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setInvokeFlutterListener(invokeListener: (String, JSONObject, String) -> Unit) {
        invokeFlutterListener = invokeListener
    }

    internal fun invokeFlutterFunc(method: String, jsonObject: JSONObject, callbackId: String) {
        invokeFlutterListener(method, jsonObject, callbackId)
    }

    /**
     * callbackId must be the one handed to the listener, or no JS callback is matched.
     */
    fun success(map: Map<String, Any?>, callbackId: String) {
        CallidMappingCallbck.successByStatic(map, callbackId)
    }

    fun error(code: String, errorMsg: String, callbackId: String) {
        CallidMappingCallbck.errorByStatic(code, errorMsg, callbackId)
    }
}

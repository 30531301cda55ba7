/*
 * WebView subclass on the Tencent X5 SDK. Each constructor calls init, which registers a
 * DispatchJsInvoke under the name "AndroidJsDispatch", applies the settings and installs the
 * default Chrome and view clients. Both loadUrl overrides store the URL in the companion enterUrl,
 * which all instances share. fitSystemWindows drops the top inset so content can sit under the
 * status bar.
 */
package com.ixsalix.android.pkwebview.impl.webviewbase.weview

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.DispatchJsInvoke
import com.ixsalix.android.pkwebview.impl.preload.prewebview.PreWebview
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient.DefaultWebChromeClient
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient.DefaultWebViewClient
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class CustomWebView : WebView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        init()
    }

    internal var preWebview: PreWebview? = null

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        // Saved after the super call, so it always holds the URL most recently passed to loadUrl
        // on any instance.
        enterUrl = url
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
        enterUrl = url
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Property initializers run after the super constructor and before each secondary constructor
     * body, so this object exists when init() runs.
     */
    private val dispatchJsInvoke = DispatchJsInvoke()

    fun init() {
        // Exposes the dispatcher to page scripts as AndroidJsDispatch and gives it a reference
        // back to this view.
        addJavascriptInterface(dispatchJsInvoke, "AndroidJsDispatch")
        dispatchJsInvoke.setWebview(this)

        setBackgroundColor(Color.TRANSPARENT)
        setFitsSystemWindows(true)

        settings.savePassword = false //是否记住密码
        settings.setAllowFileAccessFromFileURLs(false) //禁止文件URL中的JS访问其他文件
        settings.setAllowUniversalAccessFromFileURLs(false) //禁止文件URL访问任意来源
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH) // 提高渲染的优先级
        settings.databaseEnabled = true

        val databaseDir = context.filesDir.absolutePath + "/webcache" // 设置数据库缓存路径
        settings.databasePath = databaseDir
        // 50L * 1024 * 1024 = 52,428,800 bytes as the app cache limit.
        settings.setAppCacheMaxSize(50L * 1024 * 1024)
        settings.setAppCacheEnabled(true)
        settings.setEnableSmoothTransition(true)
        settings.javaScriptEnabled = true //支持js
        settings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        // LOAD_NO_CACHE makes page loads go to the network instead of the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setAppCachePath(context.filesDir.toString() + "/webviewcache")
        settings.domStorageEnabled = true // 开启本地存储
        settings.allowFileAccess = true //允许访问文件
        settings.allowContentAccess = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(false) //不支持缩放
        settings.builtInZoomControls = false //不使用内置缩放
        settings.displayZoomControls = false //不显示缩放按钮
        settings.setSupportMultipleWindows(true) // support multiple windows
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // Text is shown at 90 percent of its normal size.
        settings.textZoom = 90
        settings.userAgentString = "Mozilla/5.0 (PkWebview; CPU PkWebview OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1"
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setWebContentsDebuggingEnabled(InitContentProvider.isDebugMode())
        // Third-party cookies and mixed content settings exist only on API 21+, so they are set
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        setWebChromeClient(
                DefaultWebChromeClient()
        )
        setWebViewClient(
            DefaultWebViewClient(
                )
        )
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        // The second assignment overrides the first, so the final style is
        // SCROLLBARS_INSIDE_OVERLAY.
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        x5WebViewExtension?.setScrollBarFadingEnabled(false)
        // Network images are blocked from this point on; nothing in this class turns them back on.
        getSettings().blockNetworkImage = true //阻止加载网络图片
        this.requestFocus(View.FOCUS_DOWN)
        setEnabled(true)
    }

    /**
     * Sets the top inset to zero before passing it on, so the other sides are still applied but no
     * top padding is added for the status bar.
     */
    override fun fitSystemWindows(insets: Rect): Boolean {
        // 忽略顶部的系统窗口内边距
        insets.top = 0
        return super.fitSystemWindows(insets)
    }

    companion object {
        /**
         * Shared across all instances; it is null until any instance first calls loadUrl.
         */
        var enterUrl: String? = null
    }
}

package com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient.base

import com.tencent.smtt.sdk.WebViewClient

/**
 * BaseWebViewClient.kt
 *
 * WebView client 实现基类，继承自x5core，
 *
 */
open class BaseWebViewClient : WebViewClient() {


}

package com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient.base

import com.tencent.smtt.sdk.WebChromeClient

/**
 * BaseWebChromeClient.kt
 *
 * webview chrome ，继承自x5
 *
 */
open class BaseWebChromeClient : WebChromeClient() {


}

package com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient

import com.ixsalix.android.pkwebview.impl.webviewbase.weview.webclient.base.BaseWebChromeClient

/**
 * DefaultWebChromeClient.kt
 *
 * CustomWebView 默认使用的 chrome client, 沿用x5的默认处理
 *
 */
class DefaultWebChromeClient : BaseWebChromeClient()

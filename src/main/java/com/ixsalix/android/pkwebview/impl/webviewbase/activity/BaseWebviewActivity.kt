/*
 * Hosts a pooled web view full screen and loads the URL passed in the launching intent. onCreate
 * reads the "url" and "newPage" extras, takes a PreWebview (a new one or a shared one), detaches
 * its spareWebview from any earlier parent and adds it to fl_webview before loading the URL. On
 * API 23+ the status bar is transparent and content is laid out behind it, and NotchFit adjusts
 * fl_block for that layout. A connectivity receiver is registered in onCreate and unregistered in
 * onDestroy; it reloads the page when the network comes back. finish passes "about:blank" to
 * preLoad, and onDestroy recycles the PreWebview.
 */
package com.ixsalix.android.pkwebview.impl.webviewbase.activity

import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixsalix.android.notchfit.NotchFit
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.R
import com.ixsalix.android.pkwebview.impl.preload.prewebview.PreWebview
import com.ixsalix.android.pkwebview.impl.receiver.NetWorkReceiver
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.CustomWebView
import com.ixsalix.android.pkwebview.impl.x5.X5Init

class BaseWebviewActivity : AppCompatActivity() {
    /**
     * Main-looper handler, so the delayed reload posted from the network callback runs on the UI
     * thread, where WebView calls must be made.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var preWebview: PreWebview? = null
    internal var webview: CustomWebView? = null
    /**
     * Stays empty when the intent has no "url" extra, and the network reload is skipped in that
     * case.
     */
    private var openWebviewUrl: String = ""
    private var newPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent != null) {
            openWebviewUrl = intent.getStringExtra("url") ?: ""
            newPage = intent.getBooleanExtra("newPage", false)
        }
        // When newPage is true, PreWebview.obtainNew is used, otherwise PreWebview.obtain; if
        // either returns null, webview stays null and the later safe calls do nothing.
        preWebview = if (newPage) {
            PreWebview.obtainNew(this@BaseWebviewActivity)
        } else {
            PreWebview.obtain(this@BaseWebviewActivity)
        }
        webview = preWebview?.spareWebview
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_webview)

        X5Init.sContext = this@BaseWebviewActivity

        // On API 23+ the translucent flag is replaced by a transparent status bar with the layout
        // drawn under it; NotchFit then fits fl_block to this layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        NotchFit.fitTranslucent(this@BaseWebviewActivity, findViewById<FrameLayout>(R.id.fl_block))

        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // A pooled web view can still be attached to an earlier host's layout, and addView throws
        // IllegalStateException for a view that already has a parent, so it is detached first.
        if (webview?.parent != null) {
            (webview?.parent as ViewGroup).removeView(webview)
        }
        findViewById<FrameLayout>(R.id.fl_webview).addView(webview, layoutParams)

        // The listener is registered before the first load and must be unregistered in onDestroy.
        setNetworkListener()

        webview?.loadUrl(openWebviewUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        preWebview?.recycle()
        unRegisterNetWork()
    }

    private fun showLoading() {
        return
    }

    private fun hideLoading() {
        return
    }

    /**
     * Starts false, so the first callback that reports a network is treated as a regained
     * connection and schedules a reload.
     */
    private var lastHasNetwork = false
    private var mNetWorkReceiver: NetWorkReceiver? = null
    private fun setNetworkListener() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Example trace: false then true schedules a reload after 500 ms; true then true takes the
        // else branch and stays true; true then false stores false, so the next true reloads
        // again.
        mNetWorkReceiver = NetWorkReceiver { hasNetwork: Boolean ->
            if (hasNetwork && !lastHasNetwork) {
                lastHasNetwork = true
                mHandler.postDelayed(
                    {
                        hideLoading()
                        // Only reloads when there is a web view and a non-empty URL was loaded.
                        if (null != webview && !TextUtils.isEmpty(openWebviewUrl)) {
                            try {
                                webview?.reload()
                            } catch (e: Exception) {
                                UtilLog.e(e.message ?: "网页重载异常")
                            }
                        }
                    },
                    500
                )
            } else {
                lastHasNetwork = hasNetwork
                // A progress below 100 means the page is still loading.
                if (null != webview && webview!!.progress < 100) {
                    hideLoading()
                }
            }
        }
        registerReceiver(mNetWorkReceiver, filter)
    }

    private fun unRegisterNetWork() {
        unregisterReceiver(mNetWorkReceiver)
    }

    /**
     * The page is first told through window.onPressedNativeBack, and the optional call means a
     * page without it raises no script error; any exception is ignored. Back then walks the web
     * history, or closes the activity when there is none.
     */
    override fun onBackPressed() {
        try {
            preWebview?.spareWebview?.evaluateJavascript(
                "window.onPressedNativeBack?.()",
                null
            )
        } catch (ex: Exception) {
        }

        if (preWebview?.spareWebview?.canGoBack() == true) {
            preWebview?.spareWebview?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    fun hideTitle() {
        findViewById<LinearLayout>(R.id.ll_title).visibility = View.GONE
    }

    fun showTitle() {
        findViewById<LinearLayout>(R.id.ll_title).visibility = View.VISIBLE
    }

    /**
     * The height comes from the last layout pass, because the visibility change takes effect only
     * at the next layout, so it is the height the block had while it was shown.
     */
    fun hideFlBlock(): Int {
        findViewById<FrameLayout>(R.id.fl_block).visibility = View.GONE
        return findViewById<FrameLayout>(R.id.fl_block).height
    }

    /**
     * Like hideFlBlock, this returns the height from the last layout pass, which is 0 if the block
     * was never laid out while visible.
     */
    fun showFlBlock(): Int {
        findViewById<FrameLayout>(R.id.fl_block).visibility = View.VISIBLE
        return findViewById<FrameLayout>(R.id.fl_block).height
    }

    /**
     * Loads "about:blank" into the pooled view before the activity finishes.
     */
    override fun finish() {
        preWebview?.preLoad("about:blank")
        super.finish()
    }
}

/*
 * Base for the web view tests. It starts the library's init provider, opens BaseWebviewActivity
 * through WebviewManager, and plays the page by calling the AndroidJsDispatch interface. It reads
 * the answer back from the last JavaScript evaluated on the shadow WebView. fire sends a call with
 * a fresh callback id, and call also waits for the answer with that id. Shared WebviewManager
 * offline state and the optional MockWebServer are reset after every test.
 */
package com.ixsalix.android.pkwebview

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.DispatchJsInvoke
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetAddress

/** Shared helpers: open a page, play the page's side through AndroidJsDispatch, read its callback. */
@RunWith(RobolectricTestRunner::class)
abstract class PkWebviewTestBase {
    val app: Application get() = RuntimeEnvironment.getApplication()
    private val lazyServer = lazy { MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) } }
    val server by lazyServer
    /**
     * Numbers the callback ids handed out by fire: cb1, cb2 and so on.
     */
    private var n = 0

    /** A device creates the manifest's provider at app start; Robolectric leaves that to the test. */
    @Before fun startProvider() {
        Robolectric.setupContentProvider(InitContentProvider::class.java, "com.example.ixsalix.pkwebview.init")
    }

    @After fun reset() {
        // Shuts down only a server that was started. Reading server here would otherwise start
        // one.
        if (lazyServer.isInitialized()) server.shutdown()
        // WebviewManager keeps these as shared state that tests change, so each test starts with
        // offline enabled and no disable list.
        WebviewManager.closeOffline = false
        WebviewManager.disableList = null
    }

    fun url(path: String) = server.url(path).toString()

    fun open(url: String = "http://127.0.0.1/page", newPage: Boolean = false): ActivityController<BaseWebviewActivity> {
        // Both calls start BaseWebviewActivity through the application. The activity is then built
        // from that recorded intent.
        if (newPage) WebviewManager.loadUrlOnNewPage(app, url) else WebviewManager.loadUrl(app, url)
        return Robolectric.buildActivity(BaseWebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /**
     * The library's web view wrapper exposes the platform WebView through view.
     */
    fun sys(a: BaseWebviewActivity) = a.webview!!.view as WebView

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 8 seconds. It idles the main looper each round so that posted callbacks can
     * run.
     */
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /** PKNativeJS.invoke(method, params, callback) as the page would send it. */
    fun fire(a: BaseWebviewActivity, method: String, params: String? = null, id: String = "cb${++n}"): String {
        // With params null, JSONObject.put drops the "params" key altogether, as a page invoking
        // without params would.
        val json = JSONObject().put("method", method).put("params", params?.let { JSONObject(it) }).put("callbackId", id)
        (shadowOf(sys(a)).getJavascriptInterface("AndroidJsDispatch") as DispatchJsInvoke).dispatch(json.toString())
        idle()
        return id
    }

    /** The JSON handed to window.PKNativeJS.pk_caller_callback for this call. */
    fun call(a: BaseWebviewActivity, method: String, params: String? = null): JSONObject {
        val id = fire(a, method, params)
        var r: JSONObject? = null
        // Only an answer with this call's id counts, so an earlier answer still held as the last
        // script is skipped.
        waitFor { r = answer(a)?.takeIf { it.optString("callbackId") == id }; r != null }
        return r!!
    }

    fun answer(a: BaseWebviewActivity): JSONObject? {
        // The answer is a script such as
        // window.PKNativeJS.pk_caller_callback("{\"code\":\"200\"}"). The prefix and the closing
        // parenthesis are cut off, and the quoted string literal is parsed back into JSON text.
        val js = shadowOf(sys(a)).lastEvaluatedJavascript ?: return null
        val p = "window.PKNativeJS.pk_caller_callback("
        if (!js.startsWith(p)) return null
        return JSONObject(JSONTokener(js.substring(p.length, js.length - 1)).nextValue() as String)
    }
}

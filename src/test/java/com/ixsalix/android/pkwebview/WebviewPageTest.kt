/*
 * Covers the web view page, its bridge calls, the dialog variant and network reloads. Tests
 * preload a pooled web view with PreWebview and check when a page takes it and when the page gives
 * it back. Bridge calls go through PkWebviewTestBase, and some of them change views of the
 * activity. The flutterFunc test runs the injected PKNativeJS script in Rhino to check the path
 * from page to callback. The network test sends connectivity broadcasts and counts reloads on the
 * shadow WebView.
 */
package com.ixsalix.android.pkwebview

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.inject.InjectProcess
import com.ixsalix.android.pkwebview.impl.preload.prewebview.PreWebview
import com.ixsalix.android.pkwebview.impl.webviewbase.dialog.CustomWebviewDialog
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.CustomWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class WebviewPageTest : PkWebviewTestBase() {

    @Test fun loadUrlUsesPooledOrNewWebviewRecycledOnDestroyAndInjects() {
        // init preloads one web view into the pool, and the page opened next takes it.
        val pooled = PreWebview.init(app)
        val c = open("http://127.0.0.1/a")
        val a = c.get()
        assertSame(pooled.spareWebview, a.webview)
        assertEquals("http://127.0.0.1/a", shadowOf(sys(a)).lastLoadedUrl)
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, sys(a).settings.mixedContentMode)
        // The client's start and finish hooks are driven by hand. The finish triggers injection of
        // the PKNativeJS script, which the next line waits for.
        shadowOf(sys(a)).webViewClient.run { onPageStarted(sys(a), "http://127.0.0.1/a", null); onPageFinished(sys(a), "http://127.0.0.1/a") }
        waitFor { shadowOf(sys(a)).lastEvaluatedJavascript?.contains("window.PKNativeJS=c") == true }
        // Destroying the page gives the pooled web view back, so obtain returns the same instance.
        c.destroy()
        assertSame(pooled, PreWebview.obtain(app))
        val second = PreWebview.init(app) // preloaded again while pooled is in use: the pool is full
        // recycle releases the spare web view, and the pool then holds the instance preloaded
        // second.
        pooled.recycle()
        assertNull(pooled.spareWebview)
        assertSame(second, PreWebview.obtain(app))
        // A new-page load still loads its own URL.
        val b = open("http://127.0.0.1/b", newPage = true).get()
        assertNotSame(pooled.spareWebview, b.webview)
        assertEquals("http://127.0.0.1/b", shadowOf(sys(b)).lastLoadedUrl)
    }

    @Test fun toastStatusBarTitleAndExit() {
        PreWebview.init(app)
        val a = open().get()
        fire(a, "toast", """{"content":"hi"}""")
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        // hideStatusBar hides the fl_block view and answers with the screen density, a height and
        // a positive full width.
        val bar = call(a, "hideStatusBar").getJSONObject("data")
        assertEquals(View.GONE, a.findViewById<View>(R.id.fl_block).visibility)
        assertEquals(a.resources.displayMetrics.density.toDouble(), bar.getDouble("density"), 0.001)
        assertTrue(bar.has("height") && bar.getInt("fullWidth") > 0)
        call(a, "showStatusBar")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fl_block).visibility)
        fire(a, "hideTitle")
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_title).visibility)
        fire(a, "showTitle")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_title).visibility)
        // exitWebview finishes the page activity.
        fire(a, "exitWebview")
        assertTrue(a.isFinishing)
    }

    @Test fun flutterFuncReachesListenerAndEmptyMethodAnswers404() {
        var got: Triple<String, JSONObject, String>? = null
        // The listener receives the inner method, its params and the page's callback id.
        WebviewManager.setInvokeFlutterListener { m, p, id -> got = Triple(m, p, id) }
        val a = open().get()
        val id = fire(a, "flutterFunc", """{"method":"share","params":{"x":1}}""")
        assertEquals("share", got!!.first)
        assertEquals(1, got!!.second.getInt("x"))
        assertEquals(id, got!!.third)
        // success answers the page for that callback id, with the map as data.
        WebviewManager.success(mapOf("ok" to 1), id)
        waitFor { answer(a)?.optString("callbackId") == id }
        assertEquals(1, answer(a)!!.getJSONObject("data").getInt("ok"))
        // A flutterFunc call without an inner method is answered with code "404".
        assertEquals("404", call(a, "flutterFunc", """{"params":{}}""").getString("code"))
        // the page's side in a JS engine: the injected PKNativeJS hands the error text to the callback
        InjectProcess.inject(a.webview!!)
        idle()
        // Rhino runs in interpreted mode. The global object doubles as window, and
        // AndroidJsDispatch is bound to the real Java interface, so the injected script calls into
        // the activity.
        val js = Context.enter().apply { optimizationLevel = -1; languageVersion = Context.VERSION_ES6 }
        val page = js.initStandardObjects()
        ScriptableObject.putProperty(page, "window", page)
        ScriptableObject.putProperty(page, "AndroidJsDispatch", Context.javaToJS(shadowOf(sys(a)).getJavascriptInterface("AndroidJsDispatch"), page))
        js.evaluateString(page, shadowOf(sys(a)).lastEvaluatedJavascript, "inject", 1, null)
        js.evaluateString(page, "PKNativeJS.invoke('flutterFunc', {}, function(r) { window.got = r.error })", "page", 1, null)
        idle()
        // The last evaluated script is the native answer. Running it calls the page's callback,
        // which stores r.error on window.
        js.evaluateString(page, shadowOf(sys(a)).lastEvaluatedJavascript, "answer", 1, null)
        Context.exit()
        // The error text that the native side sends for a missing method name.
        assertEquals("方法名不能为空", page.get("got", page))
        // Puts a no-op listener back, since the one above captures this test's local.
        WebviewManager.setInvokeFlutterListener { _, _, _ -> }
    }

    @Test fun dialogLoadsUrlAndCloses() {
        val pooled = PreWebview.init(app)
        // Destroying the page returns the pooled web view, so the dialog below can take it.
        open().destroy() // the page gives the pooled web view back
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val d = CustomWebviewDialog("http://127.0.0.1/d")
        d.show(act.supportFragmentManager, "web")
        idle()
        // The dialog hosts its CustomWebView as the first child of fl_dialog_webview.
        val web = d.requireView().findViewById<FrameLayout>(R.id.fl_dialog_webview).getChildAt(0) as CustomWebView
        assertSame(pooled.spareWebview, web)
        assertEquals("http://127.0.0.1/d", shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        // The close button dismisses the dialog fragment, so it is no longer added.
        d.requireView().findViewById<ImageView>(R.id.img_close).performClick()
        idle()
        assertFalse(d.isAdded)
    }

    @Test fun pageReloadsWhenNetworkComesBack() {
        val a = open().get()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Sends a connectivity broadcast and lets a second of virtual time pass, so delayed work
        // in the receiver can run.
        val send = {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        send() // the first delivery only registers
        // With no active network the page is not reloaded.
        cm.setActiveNetworkInfo(null)
        send()
        assertEquals(0, shadowOf(sys(a)).reloadInvocations)
        // A connected Wi-Fi network after a lost one reloads the page once.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        send()
        assertEquals(1, shadowOf(sys(a)).reloadInvocations)
        send() // still connected: no second reload
        assertEquals(1, shadowOf(sys(a)).reloadInvocations)
    }
}

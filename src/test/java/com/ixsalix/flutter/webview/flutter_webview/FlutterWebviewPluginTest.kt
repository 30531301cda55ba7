/*
 * Drives FlutterWebviewPlugin the way Dart would. It starts MainActivity from the launcher intent
 * and calls the plugin's method channel "flutter_webview" through the engine's DartExecutor. It
 * also listens on the plugin's event channel. Replies and events are recorded as text and
 * compared. Channel calls reach WebviewManager and PreWebview, and page bridge calls come back to
 * Dart as events. The test answers those events with replay_android_invoke_flutter. Shared
 * WebviewManager state and the flutter listener are reset after each test.
 */
package com.ixsalix.flutter.webview.flutter_webview

import android.os.Looper
import android.webkit.WebView
import com.example.ixsalix.MainActivity
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.DispatchJsInvoke
import com.ixsalix.android.pkwebview.impl.preload.prewebview.PreWebview
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side on the engine MainActivity starts with. */
@RunWith(RobolectricTestRunner::class)
class FlutterWebviewPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app's launcher intent, which must resolve to MainActivity.
     */
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    /**
     * Built on first use, so the init provider is set up before the launcher activity starts, in
     * the same order as on a device.
     */
    private val main by lazy {
        // the provider a device creates at start, before the launcher
        Robolectric.setupContentProvider(InitContentProvider::class.java, "com.example.ixsalix.pkwebview.init")
        Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @After fun reset() {
        // These are shared WebviewManager settings that the tests change.
        WebviewManager.disableList = null
        WebviewManager.closeOffline = false
        WebviewManager.setInvokeFlutterListener { _, _, _ -> }
    }

    /** Dart's invokeMethod; the reply as text, null when none comes. */
    private fun call(method: String, args: Map<String, Any?>? = null): String? {
        var reply: String? = null
        // Invokes the method on the channel the plugin registers, recording the reply as text, for
        // example "success success" for a success whose value is the string "success".
        main.flutterEngine!!.dartExecutor.invokeMethod("flutter_webview", MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(c: String?, m: String?, d: Any?) { reply = "error $c" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // Idles the main looper so that a reply posted there is delivered before returning.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** Dart's receiveBroadcastStream on the event channel. */
    private fun listen() = mutableListOf<Any?>().also { events ->
        main.flutterEngine!!.dartExecutor.listen("flutter_webview_event_channel_name", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(c: String?, m: String?, d: Any?) { events += c }
            override fun endOfStream() {}
        })
    }

    @Test fun appStartsFromTheLauncherWithThePluginOnItsEngine() {
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertTrue(main.flutterEngine!!.plugins.get(FlutterWebviewPlugin::class.java) is FlutterWebviewPlugin)
        // On subscription the plugin sends one event, "message from Android".
        assertEquals(listOf("message from Android"), listen())
    }

    @Test fun loadUrlAndLoadUrlOnNewPageOpenThePage() {
        // loadUrl starts BaseWebviewActivity with the url extra and newPage false, and
        // loadUrlOnNewPage sets newPage true.
        assertEquals("success success", call("loadUrl", mapOf("url" to "http://127.0.0.1/a")))
        var opened = shadowOf(main).nextStartedActivity
        assertEquals(BaseWebviewActivity::class.java.name, opened.component!!.className)
        assertEquals("http://127.0.0.1/a", opened.getStringExtra("url"))
        assertFalse(opened.getBooleanExtra("newPage", false))
        assertEquals("success success", call("loadUrlOnNewPage", mapOf("url" to "http://127.0.0.1/b")))
        opened = shadowOf(main).nextStartedActivity
        assertEquals("http://127.0.0.1/b", opened.getStringExtra("url"))
        assertTrue(opened.getBooleanExtra("newPage", false))
        // without a url nothing opens, and the reply is still success
        assertEquals("success success", call("loadUrl", mapOf()))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test fun initOnAgreeUserProtocolPreloadsAPooledWebview() {
        // Empties the pool: obtain is called until it hands back nothing or a temporary web view.
        while (PreWebview.obtain(main)?.isTemp == false) Unit
        assertEquals("success success", call("initOnAgreeUserProtocol"))
        val pooled = PreWebview.obtain(main)!!
        assertFalse(pooled.isTemp)
        // The preloaded web view has loaded about:blank and waits in the pool.
        assertEquals("about:blank", shadowOf(pooled.spareWebview!!.view as WebView).lastLoadedUrl)
    }

    @Test fun disableOfflineSetsTheList() {
        // disableOffline stores the list and also closes offline.
        assertEquals("success success", call("disableOffline", mapOf("disableList" to listOf("http://127.0.0.1/x"))))
        assertEquals(listOf("http://127.0.0.1/x"), WebviewManager.disableList)
        assertTrue(WebviewManager.closeOffline)
    }

    @Test fun flutterFuncIsAnEventAndReplayAnswersThePage() {
        val events = listen()
        call("loadUrl", mapOf("url" to "http://127.0.0.1/p"))
        val page = Robolectric.buildActivity(BaseWebviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val web = page.webview!!.view as WebView
        (shadowOf(web).getJavascriptInterface("AndroidJsDispatch") as DispatchJsInvoke)
            .dispatch("""{"method":"flutterFunc","params":{"method":"share","params":{"x":1}},"callbackId":"c1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""{"method":"share","params":{"x":1},"callbackId":"c1"}""", events.last())
        // the page's callback: window.PKNativeJS.pk_caller_callback("{\"code\":\"200\",...}")
        assertEquals("success success", call("replay_android_invoke_flutter", mapOf("callbackId" to "c1", "data" to mapOf("ok" to 1))))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("""\"code\":\"200\",\"data\":{\"ok\":1},\"callbackId\":\"c1\""""))
        call("replay_android_invoke_flutter", mapOf("callbackId" to "c1"))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("""\"code\":\"404\",\"callbackId\":\"c1\""""))
    }

    @Test fun unknownMethodIsNotImplemented() {
        // A method the plugin does not know is answered with notImplemented.
        assertEquals("notImplemented", call("share"))
    }
}

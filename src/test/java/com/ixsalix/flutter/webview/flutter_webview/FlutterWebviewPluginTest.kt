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
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side on the engine MainActivity starts with. */
@RunWith(RobolectricTestRunner::class)
class FlutterWebviewPluginTest {
    private val main by lazy {
        // the provider a device creates at start, before the launcher
        Robolectric.setupContentProvider(InitContentProvider::class.java, "com.example.ixsalix.pkwebview.init")
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After fun reset() {
        WebviewManager.disableOffline(null)
        WebviewManager.closeOffline = false
        WebviewManager.setInvokeFlutterListener { _, _, _ -> }
    }

    /** Dart's invokeMethod; the reply as text, null when none comes. */
    private fun call(method: String, args: Map<String, Any?>? = null): String? {
        var reply: String? = null
        main.flutterEngine!!.dartExecutor.invokeMethod("flutter_webview", MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(code: String?, msg: String?, details: Any?) { reply = "error $code" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    private fun sys(page: BaseWebviewActivity) = page.webview!!.view as WebView

    @Test fun loadUrlAndLoadUrlOnNewPageOpenThePage() {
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
        while (PreWebview.obtain(main)?.isTemp == false) Unit
        call("initOnAgreeUserProtocol")
        val pooled = PreWebview.obtain(main)!!
        assertFalse(pooled.isTemp)
        assertEquals("about:blank", shadowOf(pooled.spareWebview!!.view as WebView).lastLoadedUrl)
    }

    @Test fun disableOfflineSetsTheList() {
        call("disableOffline", mapOf("disableList" to listOf("http://127.0.0.1/x")))
        assertEquals(listOf("http://127.0.0.1/x"), WebviewManager.disableList)
        assertTrue(WebviewManager.closeOffline)
    }

    @Test fun flutterFuncIsAnEventAndReplayAnswersThePage() {
        val events = mutableListOf<Any?>()
        main.flutterEngine!!.dartExecutor.listen("flutter_webview_event_channel_name", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(code: String?, msg: String?, details: Any?) { events += code }
            override fun endOfStream() {}
        })
        call("loadUrl", mapOf("url" to "http://127.0.0.1/p"))
        val page = Robolectric.buildActivity(BaseWebviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        (shadowOf(sys(page)).getJavascriptInterface("AndroidJsDispatch") as DispatchJsInvoke)
            .dispatch("""{"method":"flutterFunc","params":{"method":"share","params":{"x":1}},"callbackId":"c1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val event = JSONObject(events.last() as String)
        assertEquals("share", event.getString("method"))
        assertEquals(1, event.getJSONObject("params").getInt("x"))
        assertEquals("c1", event.getString("callbackId"))
        fun answer(): JSONObject {
            val js = shadowOf(sys(page)).lastEvaluatedJavascript.removePrefix("window.PKNativeJS.pk_caller_callback(")
            return JSONObject(JSONTokener(js.removeSuffix(")")).nextValue() as String)
        }
        call("replay_android_invoke_flutter", mapOf("callbackId" to "c1", "data" to mapOf("ok" to 1)))
        assertEquals("200", answer().getString("code"))
        assertEquals(1, answer().getJSONObject("data").getInt("ok"))
        call("replay_android_invoke_flutter", mapOf("callbackId" to "c1"))
        assertEquals("404", answer().getString("code"))
        assertEquals("c1", answer().getString("callbackId"))
    }

    @Test fun unknownMethodIsNotImplemented() {
        assertEquals("notImplemented", call("share"))
    }
}

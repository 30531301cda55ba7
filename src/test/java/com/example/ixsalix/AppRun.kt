/*
 * Opens the app in Robolectric and plays the Dart side of the flutter_webview channels from the
 * calls listed in the calls system property. Each call either invokes a method on the
 * flutter_webview channel or, for page.m, dispatches a message into the open page's JS bridge. The
 * runner then idles the main looper and prints any activity started, any page opened and any new
 * script the page ran. A page opened by one call is the target of later page calls.
 */
package com.example.ixsalix

import android.os.Looper
import android.webkit.WebView
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.DispatchJsInvoke
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Start runner (not a test: run with -Dtest=AppRun). Starts the app from its launcher, plays the Dart side for
 * -Dcalls="m;m=url;m={json arguments};page.m={json params}" (page.m: a call the open page makes through PKNativeJS)
 * and prints "run:" lines. Robolectric's WebView fetches nothing: a URL is only recorded as loaded.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    private fun out(s: String) = println("run: $s")

    @Test fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The provider is created first so that InitContentProvider.application is set before any
        // code reads it.
        Robolectric.setupContentProvider(InitContentProvider::class.java, "com.example.ixsalix.pkwebview.init")
        // Starts the launcher activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        out("opened ${main.javaClass.name}")
        // MainActivity must already have a Flutter engine, or the !! throws.
        val dart = main.flutterEngine!!.dartExecutor
        // Subscribes as the Dart listener on the event channel, so every event the native side
        // sends is printed.
        dart.listen("flutter_webview_event_channel_name", null, object : EventChannel.EventSink {
            override fun success(event: Any?) = out("event $event")
            override fun error(c: String?, m: String?, d: Any?) = out("event error $c $m")
            override fun endOfStream() = out("event end")
        })
        var page: WebView? = null
        var js: String? = null
        // calls is split on ';', so no call can contain one. The index n names each page callback,
        // such as run2 for the third call.
        System.getProperty("calls", "").split(';').map(String::trim).filter(String::isNotEmpty).forEachIndexed { n, c ->
            val method = c.substringBefore('=')
            val arg = c.substringAfter('=', "")
            out("call $c")
            // A page call needs a page opened by an earlier call; otherwise page!! throws.
            if (method.startsWith("page.")) {
                // Builds the message a page would send, such as
                // {"method":"m","callbackId":"run0","params":{...}}, for the object registered as
                // AndroidJsDispatch.
                val call = JSONObject().put("method", method.removePrefix("page.")).put("callbackId", "run$n")
                if (arg.isNotEmpty()) call.put("params", JSONObject(arg))
                (shadowOf(page!!).getJavascriptInterface("AndroidJsDispatch") as DispatchJsInvoke).dispatch(call.toString())
            } else {
                // An argument starting with '{' is parsed as a JSON map, any other non-empty
                // argument is sent as {url: arg}, and no argument is sent as null.
                val args = if (arg.startsWith("{")) Gson().fromJson(arg, Map::class.java) else if (arg.isEmpty()) null else mapOf("url" to arg)
                var reply = "none"
                dart.invokeMethod("flutter_webview", MethodCall(method, args), object : MethodChannel.Result {
                    override fun success(result: Any?) { reply = "success $result" }
                    override fun error(c: String?, m: String?, d: Any?) { reply = "error $c $m" }
                    override fun notImplemented() { reply = "notImplemented" }
                })
                // Printed right after invokeMethod, so a handler that answers only after the
                // looper runs leaves it at "none".
                out("reply $reply")
            }
            // Twenty rounds of idling with 25 ms pauses, about half a second, let posted
            // main-thread work and background results land before anything is read.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
            // nextStartedActivity takes the started intent off the queue, so each start is printed
            // once.
            shadowOf(app).nextStartedActivity?.let {
                out("opened ${it.component?.className} ${it.extras}")
                if (it.component?.className != BaseWebviewActivity::class.java.name) return@let
                // Only a BaseWebviewActivity is built; its WebView becomes the target of later
                // page calls.
                page = Robolectric.buildActivity(BaseWebviewActivity::class.java, it).setup().get().webview!!.view as WebView
                out("loaded ${shadowOf(page).lastLoadedUrl}")
            }
            // The last evaluated script is printed only when it differs from the one printed
            // before, so it is not repeated after later calls.
            page?.let { shadowOf(it).lastEvaluatedJavascript }?.takeIf { it != js }?.let { js = it; out("page callback $it") }
        }
    }

}

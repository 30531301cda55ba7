package com.example.ixsalix

import com.ixsalix.flutter.webview.flutter_webview.FlutterWebviewPlugin
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test fun launcherStartsMainActivityWithThePluginOnItsEngine() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val engine = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get().flutterEngine!!
        assertTrue(engine.plugins.get(FlutterWebviewPlugin::class.java) is FlutterWebviewPlugin)
        val events = mutableListOf<Any?>()
        engine.dartExecutor.listen("flutter_webview_event_channel_name", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(code: String?, msg: String?, details: Any?) { events += code }
            override fun endOfStream() {}
        })
        assertEquals(listOf("message from Android"), events)
    }
}

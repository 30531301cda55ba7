/*
 * Robolectric tests for the logging, coroutine and lifecycle hooks. One test checks that a `Print`
 * added to `UtilLog` receives only the calls it overrides and that the coroutine handler passes
 * uncaught errors to its listeners. The other uses a `BaseApplication` subclass to check that
 * `ActivityHolder` tracks the top activity. It also checks that the added lifecycle callbacks and
 * the overridden created-hook fire in order.
 */
package com.ixsalix.android.pk_utils.lifecycle

import android.app.Activity
import android.os.Bundle
import com.ixsalix.android.pk_utils.coroutinehandler.CoroutineExceptionHandler
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pk_utils.log.base.Print
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {
    /**
     * Shared, ordered record filled by the print, the exception listener and the lifecycle
     * callbacks.
     */
    private val seen = mutableListOf<String>()

    @Test fun logAndCoroutineListeners() {
        UtilLog.addPrint(object : Print(true) {
            override fun d(msg: String) { seen += "d:$msg" }
            override fun report(msg: String) { seen += "r:$msg" }
        })
        UtilLog.d("x")
        UtilLog.e("y")
        UtilLog.report("z")
        // `e` is not overridden, so only "d:x" and "r:z" reach the list, while the debug message
        // also goes to the system log.
        assertEquals(listOf("d:x", "r:z"), seen)
        assertTrue(ShadowLog.getLogs().any { it.msg == "DEBUG:x" })
        CoroutineExceptionHandler.addExceptionHandlerListener { seen += it }
        runBlocking { GlobalScope.launch(CoroutineExceptionHandler.commonHandler) { error("boom") }.join() }
        // The first two entries come from the log calls, so the handler's message is at index 2;
        // it must hold the handler's fixed prefix and the thrown message.
        assertTrue(seen[2], seen[2].contains("通用异常处理") && seen[2].contains("boom"))
    }

    class HookApp : BaseApplication() {
        val created = mutableListOf<Activity>()
        override fun onActivityCreatedListener(activity: Activity, savedInstanceState: Bundle?) { created += activity }
    }

    @Test @Config(application = HookApp::class) fun holdsTopActivityAndCallsListeners() {
        BaseApplication.activityLifecycleCallbacks += object : ActivityLifecycle() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { seen += "created" }
            override fun onActivityStopped(activity: Activity) { seen += "stopped" }
        }
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(second.get(), ActivityHolder.instance.topActivity)
        // Stopping the second activity makes the first the top one again and fires a single
        // "stopped".
        second.pause().stop()
        assertSame(first.get(), ActivityHolder.instance.topActivity)
        assertEquals(listOf("created", "created", "stopped"), seen)
        // The overridden hook sees both activities in creation order.
        assertEquals(listOf(first.get(), second.get()), (RuntimeEnvironment.getApplication() as HookApp).created)
    }
}

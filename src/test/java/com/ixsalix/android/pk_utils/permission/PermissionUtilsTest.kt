/*
 * Checks PermissionUtils under Robolectric. A listener records every callback as a string in a
 * list, so each test can compare the order and content of the answers. Permission requests are
 * asynchronous, so the tests pump the main looper until enough answers arrive. Denial is played by
 * starting the library's BridgeActivity from the intent PermissionUtils fires and feeding it a
 * denied result. The overlay test switches the shadow settings flag and reads the toast and the
 * settings intent.
 */
package com.ixsalix.android.pk_utils.permission

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Grows by one entry per listener callback; the entry is the callback kind followed by the
     * permission list, for example "granted[android.permission.RECORD_AUDIO]".
     */
    private val seen = mutableListOf<String>()
    private val listener = object : PermissionListener {
        override fun onGranted(it: List<String>) { seen += "granted$it" }
        override fun onDenied(context: Context, permissions: List<String>) { seen += "denied$permissions" }
        override fun onDeniedAlways(context: Context, permissions: List<String>) { seen += "always$permissions" }
        override fun onRationale(context: Context, data: List<String>, executor: RequestExecutor) { seen += "rationale" }
    }

    /**
     * Idles the main looper, checks the condition, and sleeps 50 ms, for at most 101 rounds (about
     * five seconds). It fails with the callbacks seen so far, so a timeout shows what did arrive.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0..100) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(50) }
        fail("timed out: $seen")
    }

    @Test fun grantedPermissionsAndGroups() {
        // With the permission already granted, both requests below answer onGranted without
        // showing any request UI.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        PermissionUtils.getPermissions(activity, listener, RECORD_AUDIO)
        // not an Activity: the top activity held by BaseApplication's lifecycle is used
        PermissionUtils.getPermissionGroups(app, listener, arrayListOf(arrayOf(RECORD_AUDIO)))
        // One answer is expected from getPermissions and one from getPermissionGroups.
        idleUntil { seen.size == 2 }
        assertEquals(listOf("granted[$RECORD_AUDIO]", "granted[$RECORD_AUDIO]"), seen)
        assertTrue(PermissionUtils.checkCustomPermission(app, RECORD_AUDIO))
        // Every listed permission must be granted: CAMERA was never granted, so the combined check
        // is false.
        assertFalse(PermissionUtils.checkCustomPermission(app, RECORD_AUDIO, "android.permission.CAMERA"))
    }

    @Test fun checkPermissionsDenied() {
        var result: Boolean? = null
        // READ_PHONE_STATE is not granted, so the library starts its BridgeActivity to ask. The
        // test catches that intent below.
        PermissionUtils.checkPermissions(activity, arrayOf(READ_PHONE_STATE)) { result = it }
        var intent: android.content.Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        // The bridge activity is built from the caught intent so that it carries the request, and
        // a denied result is then fed to it by hand.
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, intent).setup().get()
        bridge.onRequestPermissionsResult(1, arrayOf(READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { result != null }
        assertEquals(false, result)
    }

    @Test fun floatingWindow() {
        // With overlays forbidden, checkFloating answers false, and with true as its second
        // argument it also shows the float-window message as a toast.
        ShadowSettings.setCanDrawOverlays(false)
        var allowed: Boolean? = null
        PermissionUtils.checkFloating(activity, true) { allowed = it }
        assertEquals(false, allowed)
        assertEquals(app.getString(com.ixsalix.android.pk_utils.R.string.message_permission_float_window),
            (ShadowToast.getLatestToast().view as TextView).text)
        ShadowSettings.setCanDrawOverlays(true)
        // With the application context and false, only the answer is checked: overlays are now
        // allowed, so it is true.
        PermissionUtils.checkFloating(app, false) { allowed = it }
        assertEquals(true, allowed)
        PermissionUtils.jump2Settings(app)
        // The intent started through the application context is read here through the activity's
        // shadow.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
    }
}

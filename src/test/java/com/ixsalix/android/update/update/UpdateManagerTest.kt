/*
 * Checks UpdateManager.update end to end. It fetches a version JSON from MockWebServer and
 * compares versionNo with the installed versionCode, forced to 5. It honours the stored
 * skipVersionNo unless the update is forced, and shows UpdateTipDialog under the tag "update".
 * Pressing update downloads the APK into cacheDir/apkupdate, shows progress and starts the
 * installer through a FileProvider URI, while refusing a version that leads out of that folder.
 * UpdateTipDialog keeps static haveShow and force flags, so each test clears them first.
 */
package com.ixsalix.android.update.update

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.ixsalix.android.pk_utils.UtilSpConfig
import com.ixsalix.android.update.R
import com.ixsalix.android.update.update.dialog.UpdateTipDialog
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    private val server = MockWebServer()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // haveShow and force are static on UpdateTipDialog and would carry over from an earlier
        // dialog.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        UpdateTipDialog.haveShow = false
        UpdateTipDialog.force = false
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Installed versionCode 5: versionNo 6 counts as newer, and 5 does not.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionCode = 5
        // UtilSpConfig must have a context before skipVersionNo can be written or read.
        UtilSpConfig.initContext(activity)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds the version JSON. updateType "1" marks a forced update, and the version name defaults
     * to "1." plus versionNo, for example "1.6".
     */
    private fun json(versionNo: Int, type: String = "0", version: String = "1.$versionNo") =
        """{"returnCode":"0","data":{"version":"$version","versionNo":$versionNo,"updateTitle":"New app",""" +
            """"updateInfo":"Fixes","updateType":"$type","downloadAddr":"${server.url("/app.apk")}"}}"""

    /** Serves the version JSON to update() and waits up to [ms] for the dialog. */
    private fun check(body: String, ms: Long = 5000): Dialog? {
        server.enqueue(MockResponse().setBody(body))
        UpdateManager().update(activity, server.url("/version").toString())
        // Confirms the version was fetched before waiting for a dialog, so a missing dialog means
        // it was declined rather than never asked.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS))
        var dialog: Dialog? = null
        // Polls the fragment tagged "update" for its dialog, and returns null if none appears
        // within ms.
        until(ms) { dialog = (activity.fragmentManager.findFragmentByTag("update") as UpdateTipDialog?)?.dialog; dialog != null }
        return dialog
    }

    /**
     * Unlike a failing wait, this returns false on timeout so callers can assert either way.
     */
    private fun until(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun gone() = until { activity.fragmentManager.findFragmentByTag("update") == null }

    @Test
    fun newerVersionShowsDialog() {
        val dialog = check(json(6))!!
        assertTrue(dialog.isShowing)
        assertEquals("New app", dialog.text(R.id.tv_title))
        assertEquals("1.6", dialog.text(R.id.tv_version))
        assertEquals("Fixes", dialog.text(R.id.tv_desc))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_no_update).visibility)
    }

    @Test
    fun forceUpdateShowsSkippedVersionWithoutLater() {
        // A forced update shows even when this versionNo was skipped, and hides the "later" button
        // and its divider.
        UtilSpConfig.putSPInt("skipVersionNo", 6)
        val dialog = check(json(6, "1"))!!
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_no_update).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.v_line).visibility)
    }

    @Test
    fun skippedVersionIsNotShown() {
        UtilSpConfig.putSPInt("skipVersionNo", 6)
        // Only 1000 ms are given, since no dialog is expected.
        assertNull(check(json(6), 1000))
    }

    @Test
    fun versionNotNewerShowsNothing() {
        assertNull(check(json(5), 1000))
    }

    @Test
    fun updateDownloadsWithProgressAndStartsInstaller() {
        val dialog = check(json(6))!!
        // 100,000 bytes so the download spans several progress updates. Each byte is its index
        // truncated to a byte.
        val apk = ByteArray(100_000) { it.toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        dialog.findViewById<View>(R.id.tv_to_update).performClick()
        assertTrue(until { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer gets a content URI under the apkupdate path, with the file named from the
        // version: app_1.6.apk.
        assertEquals("content://com.example.ixsalix.fileprovider/apkupdate/app_1.6.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, File(activity.cacheDir, "apkupdate/app_1.6.apk").readBytes())
        val bar = dialog.findViewById<ProgressBar>(R.id.progressBar_horizontal)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(100, bar.progress)
        // While the download runs, the buttons are hidden and the bar shows progress. It ends at
        // 100 and the dialog closes.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.ll_button_wrap).visibility)
        assertTrue(gone())
    }

    @Test
    fun badVersionOrFailedDownloadClosesWithoutInstaller() {
        // A version that leads out of cacheDir/apkupdate is refused before any download.
        check(json(6, version = "/../../x"))!!.findViewById<View>(R.id.tv_to_update).performClick()
        assertTrue(gone())
        // Clears the shown flag set by the first dialog so the second check may show one.
        UpdateTipDialog.haveShow = false
        val dialog = check(json(6))!!
        server.enqueue(MockResponse().setResponseCode(404))
        dialog.findViewById<View>(R.id.tv_to_update).performClick()
        assertTrue(gone())
        // The earlier requests were both version fetches, taken in check. This one is the APK
        // download, and a total of 3 shows the refused version downloaded nothing.
        assertEquals("/app.apk", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        assertEquals(3, server.requestCount)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun laterWithSkipTickedStoresSkipVersion() {
        val dialog = check(json(6))!!
        // With skip ticked, "later" stores this versionNo (6) as skipVersionNo and closes the
        // dialog.
        dialog.findViewById<CheckBox>(R.id.ch_skip).isChecked = true
        dialog.findViewById<View>(R.id.tv_no_update).performClick()
        assertTrue(gone())
        assertEquals(6, UtilSpConfig.getSPInt("skipVersionNo", 0))
    }
}

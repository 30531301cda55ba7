/*
 * Covers offline packages. WebviewManager fetches a package list, downloads each zip and checks it
 * against its MD5 sign. It unzips passing packages under filesDir/pk_unzip_packages, and the web
 * view client then answers GET requests from those files. One dispatcher serves the list and the
 * zip bytes. The list is mutable, so a test can raise the version between checks. zipsAsked counts
 * zip downloads since its last read by draining the server's recorded requests. disableOffline
 * turns interception off for URL prefixes, and with null it turns off the whole feature.
 */
package com.ixsalix.android.pkwebview

import android.net.Uri
import android.webkit.WebResourceRequest
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class OfflineTest : PkWebviewTestBase() {

    /**
     * A zip built in memory with the single entry game/index.html.
     */
    private val zip = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("game/index.html")); it.write("<p>off</p>".toByteArray()) }
    }.toByteArray()
    /**
     * Lower-case hex MD5 of the zip, zero-padded to 32 digits: the sign a package must match to be
     * unzipped.
     */
    private val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)))
    private var list = ""
    private var taken = 0
    /**
     * Takes every request recorded since the last read and counts those whose path ends in .zip.
     * It moves taken forward as it goes, so each read reports only new requests. For example, with
     * taken at 2 and requestCount at 3, one request is examined.
     */
    private val zipsAsked get() = (taken until server.requestCount).count { taken++; server.takeRequest().path!!.endsWith(".zip") }

    /**
     * /list returns the package list, and every other path returns the same zip bytes. So "bad"
     * downloads fine but fails its sign "0".
     */
    private fun serve(version: Int, extra: String = "") {
        list = """[{"name":"game","version":$version,"sign":"$md5","url":"${url("/game.zip")}"}$extra]"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/list") MockResponse().setBody(list) else MockResponse().setBody(Buffer().write(zip))
        }
    }

    /**
     * Calls the activity web view's client directly with a hand-made main-frame request, the way
     * WebView would before a load.
     */
    private fun intercept(a: BaseWebviewActivity, url: String, method: String = "GET") =
        shadowOf(sys(a)).webViewClient.shouldInterceptRequest(sys(a), object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = method
            override fun getRequestHeaders() = mutableMapOf<String, String>()
        })

    @Test fun packageDownloadedCheckedUnzippedAndServed() {
        serve(1, """,{"name":"bad","version":1,"sign":"0","url":"${url("/bad.zip")}"}""")
        val a = open().get()
        WebviewManager.checkOfflineUpdate(app, url("/list"))
        val zips = File(app.filesDir, "pk_zip_packages")
        // The good package is unzipped and its zip deleted, while the zip that failed its sign
        // check is left in place.
        waitFor { File(app.filesDir, "pk_unzip_packages/game/index.html").exists() &&
            !File(zips, "game.zip").exists() && File(zips, "bad.zip").exists() }
        assertFalse(File(app.filesDir, "pk_unzip_packages/bad").exists())
        val res = intercept(a, "http://127.0.0.1/game/index.html")!!
        assertEquals("text/html", res.mimeType)
        assertEquals("<p>off</p>", res.data.reader().readText())
        // The prefix disables the package's URL and everything below it, so interception returns
        // null.
        WebviewManager.disableOffline(listOf("http://127.0.0.1/game/")) // the URL and all below it
        assertNull(intercept(a, "http://127.0.0.1/game/index.html"))
    }

    @Test fun onlyNewerVersionsAreDownloadedAndClosedOfflineChecksNothing() {
        serve(1)
        WebviewManager.checkOfflineUpdate(app, url("/list"))
        val sp = app.getSharedPreferences("pk_offline_sp", 0)
        // The downloaded package is recorded in SharedPreferences, and that record is what later
        // checks compare versions against.
        waitFor { sp.getString("pk_offline_packages", "")!!.contains("game") }
        assertEquals(1, zipsAsked)
        WebviewManager.checkOfflineUpdate(app, url("/list"))
        // The third request is the second list fetch. The pause gives a download the time to
        // appear if the same version were wrongly fetched again.
        waitFor { server.requestCount == 3 }
        Thread.sleep(300)
        assertEquals(0, zipsAsked)
        serve(2)
        WebviewManager.checkOfflineUpdate(app, url("/list"))
        // Version 2 is newer, so requests four and five are the list and the zip.
        waitFor { server.requestCount == 5 }
        assertEquals(1, zipsAsked)
        // With a null list the whole offline feature is closed: the next check sends nothing, and
        // the count stays at 5.
        WebviewManager.disableOffline(null)
        WebviewManager.checkOfflineUpdate(app, url("/list"))
        Thread.sleep(300)
        assertEquals(5, server.requestCount)
    }

    @Test fun interceptAnswersGetsFromFilesUnlessDisabled() {
        val a = open().get()
        // Writes a file straight into the unzip folder, with no package download, to test
        // interception alone.
        File(app.filesDir, "pk_unzip_packages/p").apply { mkdirs() }.resolve("a.css").writeText("b{}")
        assertEquals("text/css", intercept(a, "http://127.0.0.1/p/a.css")!!.mimeType)
        // Only GET is answered from files, and a path with no file falls through to the network as
        // null.
        assertNull(intercept(a, "http://127.0.0.1/p/a.css", "POST"))
        assertNull(intercept(a, "http://127.0.0.1/p/none.js"))
        // A disable prefix that does not match leaves this path served.
        WebviewManager.disableOffline(listOf("http://127.0.0.1/other"))
        assertNotNull(intercept(a, "http://127.0.0.1/p/a.css"))
        WebviewManager.disableOffline(null)
        assertNull(intercept(a, "http://127.0.0.1/p/a.css"))
    }
}

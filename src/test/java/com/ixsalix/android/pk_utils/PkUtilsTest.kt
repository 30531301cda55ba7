/*
 * Robolectric tests for the `pk_utils` helpers: toast de-duplication, zip download, MD5 and
 * extraction, Gson and JSON-URL parsing, app, phone, dir, size, fast-click, shell, bitmap and
 * JSON-to-map conversion. Each test instance starts its own `MockWebServer` on a free loopback
 * port, and `stop` shuts it down after the test. Responses are queued with `enqueue` and served in
 * that order to the zip and JSON fetches.
 */
package com.ixsalix.android.pk_utils

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.SequenceInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PkUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the OS pick a free port, and JUnit builds a new instance per test, so no server
     * is shared between tests.
     */
    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    /**
     * Gson target bean; `d` is filled from a "yyyy-MM-dd HH:mm:ss" string in `gsonAndJsonUrl`.
     */
    class Item { var name = ""; var n = 0; var d: Date? = null }

    @After fun stop() = server.shutdown()

    @Test fun toast() {
        UtilToast.show(app, "t1")
        // Showing the same text again must not raise a second toast, so the count stays 1.
        UtilToast.show(app, "t1")
        assertEquals(1, ShadowToast.shownToastCount())
        val first = ShadowToast.getLatestToast()
        assertEquals("t1", (first.view as TextView).text)
        UtilToast.show(app, "t2")
        // Different text cancels the toast still showing before the new one appears.
        assertTrue(shadowOf(first).isCancelled)
        assertEquals("t2", (ShadowToast.getLatestToast().view as TextView).text)
    }

    @Test fun zip() {
        // Builds the archive in memory: two directory entries and one file `d/a.txt` holding
        // "new".
        val zip = ByteArrayOutputStream().also {
            ZipOutputStream(it).use { z ->
                z.putNextEntry(ZipEntry("d/")); z.putNextEntry(ZipEntry("d/e/"))
                z.putNextEntry(ZipEntry("d/a.txt")); z.write("new".toByteArray())
            }
        }.toByteArray()
        server.enqueue(MockResponse().setBody(Buffer().write(zip)))
        val dir = File(app.cacheDir, "zips")
        val latch = CountDownLatch(1)
        var path = ""
        // The download reports on its own thread; `path` is set only on success, and the latch
        // lets the test wait up to 10 s for the callback.
        UtilZip.download("p", server.url("/p.zip").toString(), dir.path) { ok, p -> if (ok) path = p; latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        val file = File(path)
        assertEquals(File(dir, "p.zip"), file)
        // `BigInteger` drops leading zero digits, so the expected hex is padded to 32 characters;
        // a digest starting with byte 0x0f would otherwise print as "f…" with one digit missing.
        assertEquals(BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)).toString(16).padStart(32, '0'), UtilZip.md5(file))
        // Seeds an "old" file at the same path to show that extraction overwrites existing files.
        val out = File(app.filesDir, "out").apply { File(this, "d").mkdirs(); File(this, "d/a.txt").writeText("old") }
        assertTrue(UtilZip.upzip(file, out.path))
        assertEquals("new", File(out, "d/a.txt").readText())
        assertTrue(File(out, "d/e").isDirectory)
        // A missing archive yields false instead of an exception.
        assertFalse(UtilZip.upzip(File(dir, "none.zip"), out.path))
        // upzipAssets: the zip as an asset of a package added to an AssetManager
        val apk = File(dir, "a.apk").apply { ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("assets/t.zip")); it.write(zip) } }
        // Builds an `AssetManager` through reflection and adds the zip-as-apk through the hidden
        // `addAssetPath`, so "t.zip" under `assets/` becomes readable as an asset.
        val am = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(am, apk.path)
        UtilZip.upzipAssets(object : ContextWrapper(app) { override fun getAssets() = am }, "t.zip", File(app.filesDir, "a").path)
        assertEquals("new", File(app.filesDir, "a/d/a.txt").readText())
        UtilZip.writeBytesToFile("xy".byteInputStream(), File(dir, "w"))
        assertEquals("xy", File(dir, "w").readText())
        // The stream gives "xy" and then fails, so `writeBytesToFile` is expected to pass the
        // `IOException` on to the caller.
        val cut = SequenceInputStream("xy".byteInputStream(), object : InputStream() { override fun read(): Int = throw IOException("cut") })
        assertThrows(IOException::class.java) { UtilZip.writeBytesToFile(cut, File(dir, "w")) }
    }

    @Test fun gsonAndJsonUrl() {
        val g = UtilGson.instance
        assertEquals(listOf("a", "b"), g.gsonToList("""[{"name":"a"},{"name":"b"}]""", Item::class.java).map { it.name })
        assertEquals(2, g.gsonToMaps("""{"x":{"n":2}}""", Item::class.java)["x"]!!.n)
        val bean = g.gsonToBean("""{"name":"c","d":"2020-01-02 03:04:05"}""", Item::class.java)
        assertEquals("c 2020-01-02 03:04:05", bean.name + " " + java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bean.d!!))
        // Malformed JSON gives an empty list or map, not an exception.
        assertTrue(g.gsonToList("{bad", Item::class.java).isEmpty() && g.gsonToMaps("[", Item::class.java).isEmpty())
        server.enqueue(MockResponse().setBody("""{"k":1}"""))
        // The 404 response checks that a failed fetch returns an empty string, not the body "{}".
        server.enqueue(MockResponse().setResponseCode(404).setBody("{}"))
        assertEquals("""{"k":1}""", UtilJsonUrl.instance.getJsonFile(server.url("/a").toString()))
        assertEquals("", UtilJsonUrl.instance.getJsonFile(server.url("/b").toString()))
    }

    /**
     * xxhdpi means density 3, so 10 dp becomes 30 px and 30 px becomes 10 dp.
     */
    @Test @Config(qualifiers = "xxhdpi") fun appPhoneAndTools() {
        assertFalse(UtilApp.openApp(app, "com.not.installed"))
        // Writes the version straight into the shadow's package info, which the version getters
        // then read.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply { versionName = "1.2"; versionCode = 12 }
        assertEquals("1.2", UtilApp.getAppVersion(app))
        assertEquals(12, UtilApp.getAppVersionCode(app))
        ShadowBuild.setModel("Pixel 7")
        // Spaces are expected to be stripped from the model name: "Pixel 7" becomes "Pixel7".
        assertEquals("Pixel7", UtilPhone.getModel(app))
        assertTrue(UtilPhone.netAvailable(app))
        val dir = UtilDir.getOfflineDir(app, "off")
        // Repeated calls give the same path, and the directory already exists after the first
        // call.
        assertEquals(dir, UtilDir.getOfflineDir(app, "off"))
        assertTrue(File(dir).isDirectory)
        assertEquals(30, UtilSize.dip2px(app, 10f))
        assertEquals(10, UtilSize.px2dip(app, 30f))
        // A null context gives 0 px.
        assertEquals(0, UtilSize.dip2px(null, 10f))
        assertFalse(UtilFastClick.isFastClick("k"))
        // A second call with the same key right after the first counts as a fast click; with an
        // interval of 0 the call at 254 does not.
        assertTrue(UtilFastClick.isFastClick("k"))
        assertFalse(UtilFastClick.isFastClick("k", 0))
        // Starts a shell, feeds it commands through `continueExe`, and `exit` closes it so that
        // `readLine` can return "hi".
        val p = UtilCmd.exe("sh")!!
        UtilCmd.continueExe(p, "echo hi")
        UtilCmd.continueExe(p, "exit")
        assertEquals("hi", p.inputStream.bufferedReader().readLine())
        // A command that cannot be started gives null.
        assertNull(UtilCmd.exe("/no/such/cmd"))
        val big = File(dir, "big").apply { writeBytes(ByteArray(1 shl 20)) } // more than a pipe holds
        // The call must finish within 10 s even though the output is larger than the pipe buffer;
        // a thread still alive means it blocked. Making it a daemon keeps a stuck thread from
        // holding up the JVM.
        assertFalse(thread(isDaemon = true) { UtilCmd.exeAndClose("cat ${big.path}") }.apply { join(10000) }.isAlive)
        // A missing asset gives null.
        assertNull(UtilBitmap.getAssetsBitmap(app, "none.png"))
        UtilBitmap.saveToFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir, "b.png")
        assertTrue(File(dir, "b.png").length() > 0)
    }

    @Test fun jsonToMaps() {
        val json = JSONObject("""{"a":{"b":[1,{"c":"x"}]},"n":2}""")
        // Nested objects and arrays are expected to become maps and lists at every depth, while
        // `jsonToStrMap` turns values into strings, so 2 becomes "2".
        assertEquals(mapOf("a" to mapOf("b" to listOf(1, mapOf("c" to "x"))), "n" to 2), UtilJson.jsonToMap(json))
        assertEquals(mapOf("n" to "2"), UtilJson.jsonToStrMap(JSONObject("""{"n":2}""")))
        // A null object gives an empty map from both converters.
        assertTrue(UtilJson.jsonToMap(null).isEmpty() && UtilJson.jsonToStrMap(null).isEmpty())
    }
}

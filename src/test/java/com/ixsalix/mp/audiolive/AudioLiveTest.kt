/*
 * Drives AudioLive through DispatchJsInvoke JSON messages under Robolectric and checks the
 * expected network and audio effects. Uploads go through the Qiniu SDK to the local
 * QiniuStorageServer. Playback is observed by collecting every buffer written to a shadowed
 * AudioTrack. Together the tests cover four cases: recording uploads chunks of about one second,
 * polling writes each new version once, a failed upload is logged, and an old first answer is
 * skipped while later versions play.
 */
package com.ixsalix.mp.audiolive

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.os.Looper
import android.util.Log
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.DispatchJsInvoke
import com.ixsalix.mp.audiolive.config.ConfigOption
import com.ixsalix.mp.audiolive.qiniu.upload.QiNiuUpload
import com.ixsalix.mp.audiolive.stub.QiniuStorageServer
import com.qiniu.android.collect.Config
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import java.io.File
import java.util.Base64
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Headers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AudioLiveTest {
    private val server = QiniuStorageServer(0)
    private val page = DispatchJsInvoke()
    /**
     * Three colon-separated parts, the last a URL-safe Base64 JSON policy; the local server checks
     * only the count of parts.
     */
    private val token = "ak:sig:" + Base64.getUrlEncoder().encodeToString("""{"scope":"b","deadline":4102444800}""".toByteArray())
    /**
     * Built as audio_live/<groupId>/<userId>/live, matching the "g" and "u" passed in the params
     * below.
     */
    private val key = "audio_live/g/u/live"
    /**
     * Filled from whichever thread writes to the AudioTrack while the test thread reads it, hence
     * a concurrent list.
     */
    private val writes = CopyOnWriteArrayList<List<Byte>>()
    private var track: AudioTrack? = null

    @Before
    fun pointAtStandIn() {
        AudioLive.instance.config(ConfigOption(uploadUrl = server.url()))
        // Process-wide Qiniu SDK settings, applied before each test and before the UploadManager
        // below is built.
        Config.isRecord = false
        Config.isUpload = false
        Config.dnscacheDir = File.createTempFile("dns", null).path
        UploadManager::class.java.getDeclaredField("atomicLocalPrefetch").apply { isAccessible = true }.let { (it.get(null) as AtomicBoolean).set(true) }
        QiNiuUpload.uploadManager = UploadManager(Configuration.Builder()
            .zone(FixedZone(arrayOf(server.url().removePrefix("http://")))).useHttps(false).build())
        // Copies each buffer to a List<Byte>, so the later assertEquals compares contents rather
        // than array identity.
        ShadowAudioTrack.addAudioDataListener { t, bytes, _ -> track = t; writes.add(bytes.toList()) }
    }

    @After
    fun stop() = server.stop()

    /**
     * For example, call("closeLive") sends {"method":"closeLive","callbackId":"1"}. Idling the
     * main looper runs the work the dispatch posted before the test goes on.
     */
    private fun call(method: String, params: String? = null) {
        page.dispatch("""{"method":"$method",${params?.let { "\"params\":$it," } ?: ""}"callbackId":"1"}""")
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 20 ms for up to 20 s. The final assertTrue re-checks the condition, so a timeout
     * fails the test.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(cond())
    }

    @Test
    fun openLiveUploadsChunksOfFileTimeAndCloseLiveStops() {
        val reads = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(a: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(50) // about real time: a read is a quarter second
                val n = reads.getAndIncrement()
                a.fill(n.toByte(), offset, offset + size)
                return if (n % 2 == 0) size / 2 else 0 // short reads, and empty ones
            }
        })
        call("openLive", """{"groupId":"g","userId":"u","token":"$token"}""")
        waitFor { server.bytes(key) != null }
        val chunk = server.bytes(key)!!
        val buffer = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // more than fileTime (1 s) of 16 kHz 16-bit audio: only the bytes each read gave
        assertTrue(chunk.size > 32000 && chunk.size <= 32000 + buffer / 2)
        // Every half-buffer run holds a single value, and consecutive runs differ by 2 because odd
        // reads add nothing. If chunk[0] is 4, the first buffer/2 bytes are 4 and the next are 6;
        // toByte wraps past 127.
        assertTrue(chunk.withIndex().all { (i, b) -> b == (chunk[0] + 2 * (i / (buffer / 2))).toByte() })

        call("closeLive")
        Thread.sleep(100)
        // Each read sleeps 50 ms, so a count unchanged over 300 ms means the read loop has
        // stopped.
        val stoppedAt = reads.get()
        Thread.sleep(300)
        assertEquals(stoppedAt, reads.get())
    }

    @Test
    fun playerLiveWritesEachUploadOnceAndClosePlayerLiveReleases() {
        // Uploads before the player starts, so the first poll already finds data and yields
        // exactly one write.
        QiNiuUpload.upload(byteArrayOf(1, 2), "g", "u", token)
        waitFor { server.bytes(key) != null }
        call("playerLive", """{"tag":"t","groupId":"g","userId":"u"}""")
        waitFor { writes.size == 1 }
        // The server's Last-Modified has one-second resolution, so an upload within the same
        // second would look like the same version.
        Thread.sleep(1100) // polls of the same version; the next upload gets a later Last-Modified
        QiNiuUpload.upload(byteArrayOf(3), "g", "u", token)
        waitFor { writes.size == 2 }
        // Gives repeated polls of the second version time to show up as extra writes.
        Thread.sleep(600)
        call("closePlayerLive", """{"tag":"t"}""")
        assertEquals(listOf(listOf<Byte>(1, 2), listOf<Byte>(3)), writes)
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track!!.state)
    }

    @Test
    fun failedUploadIsReported() {
        // A token without colons gets a 401 from the server. The looper is idled on each poll so a
        // result delivered on the main thread can log.
        QiNiuUpload.upload(byteArrayOf(1), "g", "u", "not-a-token")
        waitFor { shadowOf(Looper.getMainLooper()).idle(); ShadowLog.getLogsForTag("QiNiuUpload").any { it.type == Log.ERROR } }
        assertEquals(null, server.bytes(key))
    }

    @Test
    fun firstAnswerOlderThanFiveSecondsIsNotPlayedLaterVersionsAre() {
        // Captured by the dispatcher and read on each request, so changing it changes every later
        // answer.
        var lastModified = Date(System.currentTimeMillis() - 10_000)
        val web = MockWebServer()
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setHeaders(Headers.Builder().set("Last-Modified", lastModified).build()).setBody("x")
        }
        AudioLive.instance.config(ConfigOption(uploadUrl = web.url("/up").toString()))
        call("playerLive", """{"tag":"old","groupId":"g","userId":"u"}""")
        waitFor { web.requestCount >= 2 }
        assertEquals(0, writes.size)
        // This is a newer version that is still older than five seconds. Its write shows the age
        // check applies only to the first answer: 10 s old is skipped, 8 s old is played.
        lastModified = Date(System.currentTimeMillis() - 8_000)
        waitFor { writes.size == 1 }
        call("closePlayerLive", """{"tag":"old"}""")
        assertEquals("/up/audio_live/g/u/live", web.takeRequest().path)
        web.shutdown()
    }
}

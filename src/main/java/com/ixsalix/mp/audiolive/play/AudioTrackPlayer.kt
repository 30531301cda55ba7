/*
 * Streams live audio for one group and user by polling a single URL and writing each new response
 * body unchanged into a 16-bit mono PCM AudioTrack. Players are cached per tag in the companion
 * map. play() starts one DownloadTask whose IO coroutine loops until release() sets its stop flag.
 * release() also frees the track and drops the cached entry.
 */
package com.ixsalix.mp.audiolive.play

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.text.TextUtils
import android.util.Log

import com.ixsalix.mp.audiolive.AudioLive

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class AudioTrackPlayer {

    companion object {
        private val tagPlayerMap = HashMap<String, AudioTrackPlayer>()

        /**
         * Returns the existing player for the tag. Otherwise it creates one and records the tag on
         * it, so release() removes the same entry.
         */
        fun getPlayerByTag(tag: String): AudioTrackPlayer {
            if (tagPlayerMap.containsKey(tag)) {
                return tagPlayerMap[tag]!!
            }
            tagPlayerMap[tag] = AudioTrackPlayer()
            tagPlayerMap[tag]!!.playerTag = tag
            return tagPlayerMap[tag]!!
        }
    }

    private var bufferSize: Int? = AudioRecord.getMinBufferSize(
        AudioLive.instance.configOption.sampleRate,
        AudioLive.instance.configOption.channel,
        AudioLive.instance.configOption.audioEncode)

    private var attributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build()

    private var audioFormat = AudioFormat.Builder()
        .setSampleRate(AudioLive.instance.configOption.sampleRate)
        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
        .build()

    /**
     * Stream mode lets the polling loop keep appending chunks with write() while the track plays.
     */
    private var audioTrack: AudioTrack? =
        AudioTrack(attributes , audioFormat, bufferSize!!, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE)

    private var playerTag = ""

    private var downloadTask: DownloadTask? = null

    fun play(groupId: String, userId: String) {
        // Later calls are ignored while a task exists, so a new groupId or userId takes effect
        // only after release().
        if (this.downloadTask != null) {
            return
        }
        // With groupId g1 and userId u2 this polls uploadUrl + "/audio_live/g1/u2/live".
        this.downloadTask = DownloadTask(AudioLive.instance.configOption.uploadUrl + "/audio_live/$groupId/$userId/live", this.audioTrack)
        this.downloadTask!!.pullData()
        this.audioTrack?.play()
    }

    fun release() {
        // The flag ends the polling loop at its next check rather than at once.
        downloadTask?.stop = true
        downloadTask = null

        audioTrack?.stop()
        audioTrack?.release()
        audioTrack = null

        // Removing the entry makes getPlayerByTag build a fresh player for this tag next time.
        if (tagPlayerMap.containsKey(playerTag)) {
            tagPlayerMap.remove(playerTag)
        }
    }

    class DownloadTask constructor(val urlPath: String,
                                   val audioTrack: AudioTrack?) {

        var stop: Boolean = false
        /**
         * Holds the Last-Modified value of the version last handled; it is empty until the first
         * successful response.
         */
        private var lastModifiedCache: String = ""

        private val client: OkHttpClient = OkHttpClient()
        private val request: Request = Request.Builder().url(urlPath).build()
        fun pullData() {


            GlobalScope.launch(Dispatchers.IO) {
                // Poll the live file, play each new version once
                while (!stop) {
                    var response: Response? = null
                    try {
                        response = client.newCall(request).execute()
                        if (response.isSuccessful) {
                            // toMultimap gives a list, so toString wraps the value in square
                            // brackets, which is why the date pattern below includes them.
                            val lastModified = response.headers.toMultimap()["Last-Modified"].toString()
                            Log.e("skip frame", lastModified)
                            val lastModifiedBefore = lastModifiedCache
                            // Only the first response is age-checked. If its time is more than
                            // 5000 ms from the device clock, it is not played, and the loop waits
                            // fileTime seconds. Since the cache is already set, a repeat of that
                            // header is then skipped as already played.
                            if (TextUtils.isEmpty(lastModifiedCache)) {
                                lastModifiedCache = lastModified
                                val sdf = SimpleDateFormat("[EEE, dd MMM yyyy HH:mm:ss z]", Locale.US)
                                if (abs(System.currentTimeMillis() - sdf.parse(lastModified).time) > 5000) {
                                    Log.e("skip frame",  "数据太旧了")
                                    delay(AudioLive.instance.configOption.fileTime * 1000L)
                                    continue
                                }
                            }

                            // An unchanged header means no new version. The loop waits half of
                            // fileTime before polling again, so fileTime 2 gives 1000 ms.
                            if (lastModifiedBefore == lastModified) {
                                Log.e("skip frame",  "已经播放了")
                                delay(AudioLive.instance.configOption.fileTime * 1000L / 2)
                                continue
                            }

                            lastModifiedCache = lastModified
                            // write() on a byte array blocks until the bytes are queued in the
                            // track.
                            response.body?.bytes()?.let {
                                audioTrack?.write(it, 0, it.size)
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure, including a date parse error, is only printed, and the loop
                        // polls again with no delay.
                        e.printStackTrace()
                    } finally {
                        // The response is closed on every path, so its connection is returned.
                        response?.close()
                    }
                }
            }
        }
    }
}

/*
 * Bundles capture and upload settings with defaults of microphone input, 16000 Hz mono 16-bit PCM,
 * one-second chunks and an upload URL; audioEncodeLength sizes chunks in bits and should agree
 * with audioEncode.
 */
package com.ixsalix.mp.audiolive.config

import android.media.AudioFormat
import android.media.MediaRecorder

data class ConfigOption(
    var inputType:Int = MediaRecorder.AudioSource.MIC,
    var sampleRate:Int = 16000,
    var channel: Int = AudioFormat.CHANNEL_IN_MONO,
    var audioEncode: Int =AudioFormat.ENCODING_PCM_16BIT,
    var audioEncodeLength: Int = 16,
    var fileTime: Int = 1,
    var cacheFileInCloud: Boolean = false,
    var uploadUrl: String = "https://upload.example"
    )

/*
 * Captures PCM through one AudioRecord and sends it in chunks of about fileTime seconds to
 * QiNiuUpload on IO coroutines. createDefaultAudio must run first to reach STATUS_READY.
 * startRecordLive then starts capture and a pooled worker running pushData, which loops while
 * status is STATUS_START. Pause or stop from the caller's thread ends that loop and flushes the
 * remaining bytes. Stop also releases the recorder and resets status to STATUS_NO_READY, so
 * createDefaultAudio is needed again before the next start. The AudioTrack is freed separately by
 * releaseAudioTrack.
 */
package com.ixsalix.mp.audiolive.impl.utils

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack

import com.ixsalix.mp.audiolive.AudioLive
import com.ixsalix.mp.audiolive.qiniu.upload.QiNiuUpload

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AudioRecorder private constructor() {

    companion object{
        private var audioRecorder: AudioRecorder? = null
        //音频输入设备
        private val AUDIO_INPUT = AudioLive.instance.configOption.inputType
        //采样频率
        private val AUDIO_SAMPLE_RATE = AudioLive.instance.configOption.sampleRate
        //声道
        private val AUDIO_CHANNEL = AudioLive.instance.configOption.channel
        //编码
        private val AUDIO_ENCODING = AudioLive.instance.configOption.audioEncode

        /**
         * Lazy creation with double checking, where the second null check inside the lock stops
         * two racing callers from each constructing a recorder.
         */
        fun getInstance(): AudioRecorder{
            if (audioRecorder == null){
                synchronized(AudioRecord::class.java){
                    if (audioRecorder == null){
                        audioRecorder = AudioRecorder()
                    }
                }
            }
            return audioRecorder!!
        }
    }
    /**
     * Only the recorder itself changes this. STATUS_START is set by startRecordLive before the
     * worker thread starts.
     */
    @Volatile
    var status = AudioStatus.STATUS_NO_READY
        private set
    //音频采集器
    private var audioRecord: AudioRecord?=null
    //播放
    private var audioTrack: AudioTrack?=null
    //缓冲区字节大小
    private var bufferSizeInBytes = 0
    //线程池
    private val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
    //针对拔出耳机，佩戴耳机的操作
    private var isReset = false


    /**
     * 标记重置并停止录制*/
    fun setReset(){
        isReset = true
        // Throws IllegalStateException when status is STATUS_NO_READY or STATUS_READY.
        stopRecordLive()
    }

    /**
     * 创建默认录音对象
     */
    fun createDefaultAudio(){
        //1 采样频率 一般用44100 那就是最普遍的 目前使用 16000
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING)
        //1、录音器参数配置
        audioRecord = AudioRecord(AUDIO_INPUT,AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING, bufferSizeInBytes)
        // This status is what lets startRecordLive accept a start.
        status = AudioStatus.STATUS_READY

        //创建播放器
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
        //声道，单声道
        val channelMask = AudioFormat.CHANNEL_OUT_MONO
        // Playback is always mono at the capture sample rate and encoding, and it reuses the
        // recorder's minimum buffer size.
        val audioFormat = AudioFormat.Builder()
            .setSampleRate(AUDIO_SAMPLE_RATE)
            .setEncoding(AUDIO_ENCODING)
            .setChannelMask(channelMask)
            .build()

        audioTrack = AudioTrack(audioAttributes, audioFormat, bufferSizeInBytes,AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE)
    }

    /**
     * 开始录制Live直播
     */
    fun startRecordLive(groupId: String, userId: String, token: String){
        // STATUS_NO_READY means createDefaultAudio has not run since construction or since the
        // last release.
        if (status == AudioStatus.STATUS_NO_READY){
            throw IllegalStateException("请检查录音权限")
        }

        // A second start while capturing would put a second pushData reader on the same
        // AudioRecord.
        if (status == AudioStatus.STATUS_START){
            throw IllegalStateException("正在录音")
        }

        audioRecord!!.startRecording()
        // Status is set before the worker is submitted so pushData's loop condition already holds
        // when it begins; resuming from STATUS_PAUSE passes both checks and starts a fresh worker.
        status = AudioStatus.STATUS_START
        cachedThreadPool.execute{ pushData(groupId, userId, token) }
    }

    fun pauseRecordLive(){
        if (status != AudioStatus.STATUS_START){
            throw IllegalStateException("没有在录音")
        }else{
            // Leaving STATUS_START ends pushData's loop, which then uploads whatever it has
            // buffered.
            audioRecord!!.stop()
            status = AudioStatus.STATUS_PAUSE
        }
    }

    fun stopRecordLive(){
        // Stopping is allowed from STATUS_START or STATUS_PAUSE; because release resets status
        // right after, STATUS_STOP is held only briefly.
        if (status == AudioStatus.STATUS_NO_READY || status == AudioStatus.STATUS_READY) throw IllegalStateException("录音尚未开始")
        else{
            audioRecord!!.stop()
            status = AudioStatus.STATUS_STOP
            release()
        }
    }

    fun release(){
        if (audioRecord != null){
            audioRecord!!.release()
            audioRecord = null
        }
        // This runs even when no recorder exists, so status is STATUS_NO_READY after any release
        // call.
        status = AudioStatus.STATUS_NO_READY
    }

    fun releaseAudioTrack(){
        if (audioTrack != null){
            // Only a track that is not already stopped gets stopped before it is released.
            if (audioTrack!!.playState != AudioTrack.PLAYSTATE_STOPPED) audioTrack!!.stop()
        }
        audioTrack?.release()
        audioTrack = null
    }

    private fun pushData(groupId: String, userId: String, token: String){
        //数据读取
        var data = ByteArray(bufferSizeInBytes)
        //每秒需要字节大小
        val sizeInBytesOfPerSec = AudioLive.instance.configOption.sampleRate * AudioLive.instance.configOption.audioEncodeLength / 8
        //开始录制音频
        var fileBytes = arrayListOf<Byte>()
        // Status is volatile and is re-read on every pass, so a pause or stop from another thread
        // ends the loop once the current read returns.
        while (status == AudioStatus.STATUS_START){
            if (audioRecord != null){
                val readSize = audioRecord?.read(data, 0, data.size) ?: 0
                if(readSize > 0){
                    fileBytes.addAll(data.take(readSize))
                    //满了一段时间文件
                    if (fileBytes.size > AudioLive.instance.configOption.fileTime * sizeInBytesOfPerSec){
                        uploadFileByteToQiNiu(fileByte = fileBytes, groupId, userId, token)
                        // A new list is used rather than clear(), because the upload coroutine
                        // converts the old list to an array later on another thread.
                        fileBytes = arrayListOf<Byte>()
                    }
                }
            }
        }
        //录制结束也要上传
        if (fileBytes.size > 0){
            uploadFileByteToQiNiu(fileByte = fileBytes, groupId, userId, token)
        }
    }

    //上传到七牛云
    private fun uploadFileByteToQiNiu(fileByte: ArrayList<Byte>, groupId: String, userId: String, token: String){
        //协程运行在IO线程上
        GlobalScope.launch(Dispatchers.IO) {
            QiNiuUpload.upload(fileByte.toByteArray(), groupId, userId, token)
        }
    }

}

/*
 * Starts and stops live audio recording through one AudioRecorder instance, fetched when the
 * object is first used.
 */
package com.ixsalix.mp.audiolive.recorder

import com.ixsalix.mp.audiolive.impl.utils.AudioRecorder
import com.ixsalix.mp.audiolive.impl.utils.AudioStatus

object AudioTrackRecorder {

    private var audioRecorder: AudioRecorder? = null

    init {
        audioRecorder = AudioRecorder.getInstance()
    }

    fun startLive(groupId: String, userId: String, token: String) {
        // Returns early if recording has already started, so a second call does not rebuild the
        // recorder.
        if (audioRecorder!!.status === AudioStatus.STATUS_START) {
            return
        }
        audioRecorder!!.createDefaultAudio()
        audioRecorder!!.startRecordLive(groupId,userId,token)
    }

    fun closeLive() {
        audioRecorder!!.release()
        audioRecorder!!.releaseAudioTrack()

    }

}

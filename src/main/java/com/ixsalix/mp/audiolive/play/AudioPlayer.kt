/*
 * Plays a numbered sequence of WAV files from urlPath with two MediaPlayer instances taking turns.
 * While one plays, the other is already prepared. Each completion listener bumps fileIndex, starts
 * the other player, then reloads the finished one for the index after it.
 */
package com.ixsalix.mp.audiolive.play

import android.media.MediaPlayer

import java.io.IOException

@Deprecated("废弃：改为使用 AudioTrackPlayer")
class AudioPlayer(val urlPath: String, var fileIndex: Int = 1) {
    private val firstMediaPlayer = MediaPlayer()
    private val secondMediaPlayer = MediaPlayer()

    init {
        firstMediaPlayer.setOnCompletionListener {
            // The index is advanced before the reload below, so the finished player loads the file
            // after the new index.
            fileIndex++
            playAudio(secondMediaPlayer)
            // Reloading after the other player starts lets this load run while playback continues.
            prepareAudio(firstMediaPlayer)
        }
        secondMediaPlayer.setOnCompletionListener {
            fileIndex++
            playAudio(firstMediaPlayer)
            prepareAudio(secondMediaPlayer)
        }
    }

    fun play() {
        try {
            firstMediaPlayer.reset()
            // The file name is the index zero-padded to five digits, so fileIndex 7 gives
            // urlPath/00007.wav. prepare() blocks until the source is loaded.
            firstMediaPlayer.setDataSource("$urlPath/${fileIndex.toString().padStart(5, '0')}.wav")
            firstMediaPlayer.prepare()
            playAudio(firstMediaPlayer);
            prepareAudio(secondMediaPlayer);
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun prepareAudio(mediaPlayer: MediaPlayer) {
        try {
            mediaPlayer.reset()
            mediaPlayer.setDataSource("$urlPath/${(fileIndex + 1).toString().padStart(5, '0')}.wav")
            mediaPlayer.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun playAudio(mediaPlayer: MediaPlayer) {
        try {
            mediaPlayer.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun release() {
        firstMediaPlayer.reset()
        firstMediaPlayer.release()
        secondMediaPlayer.reset()
        secondMediaPlayer.release()
    }
}

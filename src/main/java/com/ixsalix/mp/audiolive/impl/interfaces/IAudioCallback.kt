/*
 * Callback interface whose showPlay receives an audio file path to present.
 */
package com.ixsalix.mp.audiolive.impl.interfaces

interface IAudioCallback {
    /**
     * 显示音频的url
     */
    fun showPlay(filePath: String)
}

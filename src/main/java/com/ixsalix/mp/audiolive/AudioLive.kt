/*
 * Holds the process-wide AudioLive singleton, created lazily under a lock; config replaces the
 * whole ConfigOption that other code reads.
 */
package com.ixsalix.mp.audiolive

import com.ixsalix.mp.audiolive.config.ConfigOption

class AudioLive private constructor() {
    //默认配置
    var configOption: ConfigOption = ConfigOption()

    fun config(option: ConfigOption){
        configOption = option
    }

    companion object{
        val instance: AudioLive by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AudioLive() }
    }
}

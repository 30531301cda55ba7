package com.ixsalix.mp.audiolive.impl.utils

/**
 * release() always resets to STATUS_NO_READY, so STATUS_STOP never persists.
 */
enum class AudioStatus {
    STATUS_NO_READY, //未准备
    STATUS_READY,   //准备完毕
    STATUS_START,   //录制状态
    STATUS_PAUSE,   //暂停状态
    STATUS_STOP     //停止
}

package com.ixsalix.mp.audiolive.impl.audio3a

// TODO: 实现音频处理的三个a：AEC、ANC和AGC
// AEC: Acoustic Echo Cancelling 声音回音消除
// ANC: Active Noise Control 主动降噪
// AGC: Automatic Gain Control 自动增益
class AcousticEchoCancelling {
}

/*
 * Modes for laying out content around a display cutout, or notch.
 */
package com.ixsalix.android.notchfit.args;

/**
 * 定义刘海屏类型
 **/
public enum NotchScreenType {
    /**
     * 全屏
     */
    FULL_SCREEN,
    /**
     * 避开刘海区域
     */
    TRANSLUCENT,
    CUSTOM, MY_TRANSLUCENT
}

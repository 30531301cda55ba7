/*
 * Process-wide static settings: a package path string and a notch-property listener.
 */
package com.ixsalix.android.notchfit.config;

public class NotchConfig {
    public static String R_PackagePath;

    /**
     * 刘海屏属性监听
     */
    public static OnNotchPropertyListener NotchPropertyListener;
}

/*
 * Gives Build.MANUFACTURER, which notchReady stores in each NotchProperty.
 */
package com.ixsalix.android.notchfit.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * 手机厂商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}

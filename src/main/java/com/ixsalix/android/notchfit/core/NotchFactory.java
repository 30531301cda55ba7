/*
 * Singleton that picks one INotch implementation from the device manufacturer name and caches it.
 * Matching is exact against the lower-cased name, and makers that are not listed fall back to
 * GooglePNotch.
 */
package com.ixsalix.android.notchfit.core;

import android.text.TextUtils;

import com.ixsalix.android.notchfit.manufacturer.GooglePNotch;
import com.ixsalix.android.notchfit.manufacturer.HuaweiNotch;
import com.ixsalix.android.notchfit.manufacturer.OppoNotch;
import com.ixsalix.android.notchfit.manufacturer.SmartisanNotch;
import com.ixsalix.android.notchfit.manufacturer.VivoNotch;
import com.ixsalix.android.notchfit.manufacturer.XiaomiNotch;
import com.ixsalix.android.notchfit.utils.DeviceUtils;

public class NotchFactory {

    INotch iNotch;

    private static NotchFactory instance;

    private NotchFactory() {

    }

    public static NotchFactory getInstance() {
        if (instance == null) {
            synchronized (NotchFactory.class) {
                instance = new NotchFactory();
            }
        }
        return instance;
    }

    public INotch getNotch() {
        // After the first call the cached object is returned, and the manufacturer is not read
        // again.
        if (iNotch != null) {
            return iNotch;
        }
        // Lower-casing makes the match case-insensitive. For example, "Xiaomi" becomes "xiaomi"
        // and selects XiaomiNotch, while "Samsung" matches no branch.
        String manufacturer = DeviceUtils.getManufacturer().toLowerCase();
        if (TextUtils.equals(manufacturer, "huawei")) {
            iNotch = new HuaweiNotch();
        } else if (TextUtils.equals(manufacturer, "xiaomi")) {
            iNotch = new XiaomiNotch();
        } else if (TextUtils.equals(manufacturer, "oppo")) {
            iNotch = new OppoNotch();
        } else if (TextUtils.equals(manufacturer, "vivo")) {
            iNotch = new VivoNotch();
        } else if (TextUtils.equals(manufacturer, "smartisan")) {
            iNotch = new SmartisanNotch();
        } else {
            // Default for every manufacturer that is not named above.
            iNotch = new GooglePNotch();
        }
        return iNotch;
    }
}

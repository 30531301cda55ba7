/*
 * vivo notch handling: obtainNotch asks featureNotchHeight with the FtFeature class and flag,
 * reporting the status bar height when supported and 0 otherwise.
 */
package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;

/**
 * vivo：FtFeature.isFeatureSupport(0x20)，刘海不高于状态栏
 **/
public class VivoNotch extends GooglePNotch {

    private static final int VIVO_NOTCH = 0x00000020;

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        notchReady(notchCallBack, featureNotchHeight(activity, "android.util.FtFeature", VIVO_NOTCH));
    }
}

/*
 * Smartisan notch handling: obtainNotch passes the vendor class and flag to featureNotchHeight,
 * reporting the status bar height when supported and 0 otherwise.
 */
package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;

/**
 * 锤子：DisplayUtilsSmt.isFeatureSupport(0x1)，刘海不高于状态栏
 **/
public class SmartisanNotch extends GooglePNotch {

    private static final int SMARTISAN_NOTCH = 0x00000001;

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        notchReady(notchCallBack, featureNotchHeight(activity, "smartisanos.api.DisplayUtilsSmt", SMARTISAN_NOTCH));
    }
}

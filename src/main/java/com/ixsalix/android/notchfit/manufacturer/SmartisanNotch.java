package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;
import com.ixsalix.android.notchfit.utils.SizeUtils;

/**
 * 锤子：DisplayUtilsSmt.isFeatureSupport(0x1)，刘海不高于状态栏
 **/
public class SmartisanNotch extends GooglePNotch {

    private static final int SMARTISAN_NOTCH = 0x00000001;

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        int notchHeight = 0;
        try {
            Class<?> cls = Class.forName("smartisanos.api.DisplayUtilsSmt");
            if ((Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(null, SMARTISAN_NOTCH)) {
                notchHeight = SizeUtils.getStatusBarHeight(activity);
            }
        } catch (Exception ignored) {
            // 无锤子接口：无刘海
        }
        notchReady(notchCallBack, notchHeight);
    }
}

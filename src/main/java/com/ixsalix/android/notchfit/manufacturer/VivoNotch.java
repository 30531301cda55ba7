package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;
import com.ixsalix.android.notchfit.utils.SizeUtils;

/**
 * vivo：FtFeature.isFeatureSupport(0x20)，刘海不高于状态栏
 **/
public class VivoNotch extends GooglePNotch {

    private static final int VIVO_NOTCH = 0x00000020;

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        int notchHeight = 0;
        try {
            Class<?> cls = Class.forName("android.util.FtFeature");
            if ((Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(null, VIVO_NOTCH)) {
                notchHeight = SizeUtils.getStatusBarHeight(activity);
            }
        } catch (Exception ignored) {
            // 无 vivo 接口：无刘海
        }
        notchReady(notchCallBack, notchHeight);
    }
}

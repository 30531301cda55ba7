/*
 * Huawei notch handling built on the parent's Android 9 cutout mode. applyNotch also sets or
 * clears a vendor window flag through LayoutParamsEx, and obtainNotch reads the notch size from
 * HwNotchSizeUtil, both by reflection. Where those classes are absent, applyNotch keeps only the
 * parent's setting and obtainNotch reports no notch. The result is reported at once, within the
 * call.
 */
package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;

/**
 * 华为：HwNotchSizeUtil，窗口标志 FLAG_NOTCH_SUPPORT
 **/
public class HuaweiNotch extends GooglePNotch {

    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public void applyNotch(Activity activity, boolean status) {
        // The parent's cutout mode is set first, so on Android 9 and later it holds even when the
        // vendor call below fails.
        super.applyNotch(activity, status);
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            Class<?> cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // LayoutParamsEx wraps the window's own params object, so adding or clearing the flag
            // changes that object, which setAttributes then applies.
            Object paramsEx = cls.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
            cls.getMethod(status ? "addHwFlags" : "clearHwFlags", int.class).invoke(paramsEx, FLAG_NOTCH_SUPPORT);
            window.setAttributes(params);
        } catch (Exception ignored) {
            // 无华为接口
        }
    }

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        int notchHeight = 0;
        try {
            Class<?> cls = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            // The size is read only after hasNotchInScreen returns true; any reflective failure
            // leaves notchHeight at 0.
            if ((Boolean) cls.getMethod("hasNotchInScreen").invoke(null)) {
                // {宽, 高}
                notchHeight = ((int[]) cls.getMethod("getNotchSize").invoke(null))[1];
            }
        } catch (Exception ignored) {
            // 无华为接口：无刘海
        }
        notchReady(notchCallBack, notchHeight);
    }
}

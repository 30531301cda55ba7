/*
 * Xiaomi notch handling. After the parent sets the cutout mode, applyNotch adds or clears MIUI's
 * extra window flags through reflection. obtainNotch checks the ro.miui.notch system property
 * before reading the notch height resource. Where the vendor methods or the property are missing,
 * the flags stay unset and height 0 is reported.
 */
package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;
import com.ixsalix.android.notchfit.utils.SizeUtils;

/**
 * 小米：ro.miui.notch 属性，notch_height 资源，Window.addExtraFlags
 **/
public class XiaomiNotch extends GooglePNotch {

    /**
     * 开启配置 | 竖屏绘制到刘海区 | 横屏绘制到刘海区
     */
    private static final int FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public void applyNotch(Activity activity, boolean status) {
        super.applyNotch(activity, status);
        try {
            // addExtraFlags and clearExtraFlags are looked up on Window at run time. Where they
            // are absent the exception is swallowed and only the parent's setting applies.
            Window.class.getMethod(status ? "addExtraFlags" : "clearExtraFlags", int.class)
                    .invoke(activity.getWindow(), FLAG_NOTCH);
        } catch (Exception ignored) {
            // 无小米接口
        }
    }

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        int notchHeight = 0;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // SystemProperties is reached through reflection. getInt returns its default 0 when
            // the property is unset, and only the value 1 counts as a notch.
            if ((Integer) cls.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1) {
                Resources resources = activity.getResources();
                int id = resources.getIdentifier("notch_height", "dimen", "android");
                // getIdentifier returns 0 when the dimen is missing, and the status bar height is
                // used instead. A device with the property but no notch_height reports its status
                // bar height, say 63 px.
                notchHeight = id > 0 ? resources.getDimensionPixelSize(id) : SizeUtils.getStatusBarHeight(activity);
            }
        } catch (Exception ignored) {
            // 无小米接口：无刘海
        }
        notchReady(notchCallBack, notchHeight);
    }
}

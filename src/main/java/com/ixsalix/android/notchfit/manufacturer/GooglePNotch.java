/*
 * Default notch handling on the Android 9 DisplayCutout API, and the base each vendor class
 * extends. applyNotch switches the window's cutout mode, and obtainNotch reads the cutout's top
 * inset at the next inset dispatch. The two static helpers are shared with the subclasses.
 * featureNotchHeight asks a vendor class through reflection whether the feature exists, and
 * notchReady turns a height into a NotchProperty and hands it to the callback.
 */
package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ixsalix.android.notchfit.args.NotchProperty;
import com.ixsalix.android.notchfit.core.INotch;
import com.ixsalix.android.notchfit.core.OnNotchCallBack;
import com.ixsalix.android.notchfit.utils.DeviceUtils;
import com.ixsalix.android.notchfit.utils.SizeUtils;

/**
 * Android 9+ 的 DisplayCutout，其他厂商的默认实现
 **/
public class GooglePNotch implements INotch {

    @Override
    public void applyNotch(Activity activity, boolean status) {
        // Below Android 9 the cutout attributes do not exist, so nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // SHORT_EDGES lets the window draw into a cutout on the top or bottom edge; DEFAULT
            // restores the system's usual placement.
            params.layoutInDisplayCutoutMode = status
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            // Changing the returned attributes alone does not reach the window; setAttributes
            // applies them.
            window.setAttributes(params);
        }
    }

    @Override
    public void obtainNotch(Activity activity, final OnNotchCallBack notchCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Without the cutout API the callback runs at once on the caller's thread with height
            // 0, which reports no notch.
            notchReady(notchCallBack, 0);
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // 窗口分发 WindowInsets 时读一次刘海
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // The listener removes itself first, so the callback fires once even though insets
                // are dispatched again on later layouts.
                v.setOnApplyWindowInsetsListener(null);
                DisplayCutout cutout = insets.getDisplayCutout();
                // getSafeInsetTop is the space the content must leave at the top. A cutout only on
                // a side edge gives 0 and so counts as no notch.
                notchReady(notchCallBack, cutout == null ? 0 : cutout.getSafeInsetTop());
                // Passing the insets on to the view's own handling keeps inset processing as it
                // would be without this listener.
                return v.onApplyWindowInsets(insets);
            }
        });
        // Forces a fresh inset dispatch, so the callback comes even if the window already has its
        // insets. It arrives later, not during this call.
        decorView.requestApplyInsets();
    }

    /**
     * 厂商接口 isFeatureSupport(flag) 为真时刘海按状态栏高度；无该接口即无刘海
     */
    static int featureNotchHeight(Activity activity, String className, int flag) {
        try {
            // Every failure lands in the catch and gives 0: a missing class or method, a failed
            // call, or a null result that cannot be unboxed.
            Class<?> cls = Class.forName(className);
            // Invoked with a null receiver, so isFeatureSupport must be a static method of the
            // named class.
            if ((Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(null, flag)) {
                return SizeUtils.getStatusBarHeight(activity);
            }
        } catch (Exception ignored) {
            // 无厂商接口：无刘海
        }
        return 0;
    }

    /**
     * 刘海高度交给回调，高度为 0 即无刘海
     */
    static void notchReady(OnNotchCallBack notchCallBack, int notchHeight) {
        NotchProperty property = new NotchProperty();
        property.setManufacturer(DeviceUtils.getManufacturer());
        // Height is the only input: any height of 0 or less is reported as no notch.
        property.setNotch(notchHeight > 0);
        property.setNotchHeight(notchHeight);
        notchCallBack.onNotchReady(property);
    }
}

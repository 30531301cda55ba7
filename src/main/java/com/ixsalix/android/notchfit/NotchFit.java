/*
 * Lays a page out under a transparent status bar and sizes a spacer view to the height the content
 * must keep clear of. The window flags are set first. The INotch from NotchFactory then turns on
 * drawing into the cutout and measures it. Only in the measuring callback, which may run at once
 * or after the next inset dispatch, does the view get its height and the global NotchConfig
 * listener hear of the result.
 */
package com.ixsalix.android.notchfit;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixsalix.android.notchfit.args.NotchProperty;
import com.ixsalix.android.notchfit.config.NotchConfig;
import com.ixsalix.android.notchfit.core.INotch;
import com.ixsalix.android.notchfit.core.NotchFactory;
import com.ixsalix.android.notchfit.core.OnNotchCallBack;
import com.ixsalix.android.notchfit.utils.SizeUtils;

public class NotchFit {

    /**
     * 透明状态栏，内容绘制到状态栏下；view 的高度设为页面需避开的高度：有刘海时为刘海高度，否则为状态栏高度
     */
    public static void fitTranslucent(final Activity activity, final View view) {
        Window window = activity.getWindow();
        // With FLAG_TRANSLUCENT_STATUS set, the system draws its own scrim and the color below
        // would not show. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // ORed into the current flags so other visibility settings stay; LAYOUT_FULLSCREEN lets
        // the content start at the top of the screen, under the status bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        INotch notch = NotchFactory.getInstance().getNotch();
        // Cutout drawing is turned on before measuring, so the window is already laid out into the
        // cutout when its insets are read.
        notch.applyNotch(activity, true);
        notch.obtainNotch(activity, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty property) {
                // The view must already have layout params, such as from being inflated into a
                // parent; otherwise params is null here.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A notch of 80 px gives the view 80 px. With no notch it gets the status bar
                // height, or 0 if that resource is missing.
                params.height = property.isNotch() ? property.getNotchHeight() : SizeUtils.getStatusBarHeight(activity);
                view.setLayoutParams(params);
                if (NotchConfig.NotchPropertyListener != null) {
                    NotchConfig.NotchPropertyListener.onNotchProperty(property);
                }
            }
        });
    }
}

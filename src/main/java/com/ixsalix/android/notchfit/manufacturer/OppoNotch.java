/*
 * OPPO notch handling: the notch counts as present when the package manager reports OPPO's system
 * feature, and its height is then the status bar height. No reflection is needed and the result
 * comes at once.
 */
package com.ixsalix.android.notchfit.manufacturer;

import android.app.Activity;

import com.ixsalix.android.notchfit.core.OnNotchCallBack;
import com.ixsalix.android.notchfit.utils.SizeUtils;

/**
 * OPPO：系统特性 com.oppo.feature.screen.heteromorphism，刘海不高于状态栏
 **/
public class OppoNotch extends GooglePNotch {

    @Override
    public void obtainNotch(Activity activity, OnNotchCallBack notchCallBack) {
        boolean notch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        notchReady(notchCallBack, notch ? SizeUtils.getStatusBarHeight(activity) : 0);
    }
}

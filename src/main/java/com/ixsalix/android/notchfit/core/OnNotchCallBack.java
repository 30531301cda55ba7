package com.ixsalix.android.notchfit.core;

import com.ixsalix.android.notchfit.args.NotchProperty;

/**
 * 刘海屏回调
 **/
public interface OnNotchCallBack {

    /**
     * 获取刘海屏属性
     *
     * @param property 刘海屏属性
     */
    void onNotchReady(NotchProperty property);
}

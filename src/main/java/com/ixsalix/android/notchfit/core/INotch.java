/*
 * Per-manufacturer notch handling: applies a notch mode and reports notch properties through a
 * callback.
 */
package com.ixsalix.android.notchfit.core;

import android.app.Activity;

public interface INotch {

    void applyNotch(Activity activity, boolean status);

    void obtainNotch(Activity activity, OnNotchCallBack notchCallBack);
}

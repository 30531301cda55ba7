/*
 * A callback pair that signals when a request starts and when it finishes.
 */
package com.ixsalix.android.interfacereques.interfaces;

/**
 * 网络请求开始，与请求结束的回调
 *
 */

public interface OnRequestLoadingListen {
    void onRequestStart();

    void onRequestFinish();
}

/*
 * Forwards connectivity changes to netWorkListener: true when an active network is available,
 * false otherwise. The first broadcast this instance receives is skipped, whatever its action.
 */
package com.ixsalix.android.pkwebview.impl.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.ixsalix.android.pk_utils.log.UtilLog

class NetWorkReceiver(var netWorkListener: (Boolean) -> Unit = {}) : BroadcastReceiver() {

    private var isFirstReceive = true

    override fun onReceive(context: Context?, intent: Intent?) {

        if (isFirstReceive) {// 首次注册不处理
            isFirstReceive = false
            UtilLog.d("首次注册网络监听事件")
            return
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            //noinspection deprecation
            val networkInfo = connectivityManager.activeNetworkInfo
            // A missing active network counts the same as an unavailable one, so the listener gets
            // false.
            if (networkInfo != null && networkInfo.isAvailable) {
                UtilLog.e("有可用网络")
                netWorkListener(true);
            } else {
                UtilLog.e("没有可用网络")
                netWorkListener(false);
            }
        }
    }

}

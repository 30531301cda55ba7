package com.ixsalix.android.pk_utils.permission

import android.content.Context
import com.yanzhenjie.permission.RequestExecutor

/**
 * 功能描述：权限申请回调
 */
public interface PermissionListener {
    /**
     *权限允许回调
     *
     * @param it
     */
    fun onGranted(it: List<String>)

    /**
     * 权限拒绝
     */
    fun onDenied(context: Context, permissions: List<String>)

    /**
     * 权限拒绝并且不再提示
     */
    fun onDeniedAlways(context: Context, permissions: List<String>)

    /**
     *权限许可回调
     */
    fun onRationale(context: Context, data: List<String>, executor: RequestExecutor)
}

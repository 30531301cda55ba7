/*
 * Wraps runtime permission requests made through AndPermission, plus overlay and plain
 * package-manager checks. Every public method first resolves an Activity: the given context if it
 * is one, else ActivityHolder's top activity, and returns quietly (false for
 * checkCustomPermission) when neither exists, so callers may get no callback at all.
 * getPermissionGroups and getPermissions forward library events to a PermissionListener, while
 * checkPermissions reports a Boolean and shows its own rationale and denial dialogs.
 */
package com.ixsalix.android.pk_utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.ixsalix.android.pk_utils.R
import com.ixsalix.android.pk_utils.UtilToast
import com.ixsalix.android.pk_utils.lifecycle.ActivityHolder
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

/**
 * 功能描述：权限工具类
 */
@Suppress("DEPRECATION")
object PermissionUtils {
    const val PERMISSION_SUCCESS: String = "permission_success"
    const val PERMISSION_DENIED: String = "permission_denied"
    const val PERMISSION_TO_SETTING: String = "permission_to_setting"
    /**
     * Request code used when checkPermissions opens the app's permission settings page from its
     * denial dialog.
     */
    const val SETTING_PERMISSIONS_REQUEST_CODE = 110

    /**
     * @param mContext          上下文，不是Activity时使用栈顶Activity，没有则不申请
     *
     * @param permissionListener 权限申请回调
     *
     * @param permissionsGroup  必传，用于一次性获取同一个权限组的权限组合
     */
    fun getPermissionGroups(mContext: Context, permissionListener: PermissionListener, permissionsGroup: ArrayList<Array<String>>) {
        val context = if (mContext is Activity) mContext else ActivityHolder.instance.topActivity
                ?: return
        // Flattens the groups in order, e.g. [[A, B], [C]] becomes A, B, C; repeats across groups
        // are kept.
        val list = ArrayList<String>()
        permissionsGroup.forEach {
            list.addAll(it)
        }
        // Spread into varargs so AndPermission receives one request for all groups at once.
        val permissions = list.toTypedArray()
        // The rationale callback gets the executor, so the listener must call execute or cancel to
        // continue or stop the request.
        AndPermission.with(context).runtime().permission(*permissions).rationale { contextRationale, data, executor ->
            permissionListener.onRationale(contextRationale, data, executor)
        }.onGranted {
            //权限允许
            permissionListener.onGranted(it)
        }.onDenied { permissions ->
            if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                // onDeniedAlways is chosen when AndPermission reports an always-denied permission
                // in the list; every other denial goes to onDenied.
                permissionListener.onDeniedAlways(context, permissions)
            } else {
                //包含部分拒绝
                permissionListener.onDenied(context, permissions)
            }
        }.start()
    }

    /**
     *动态权限获取
     */
    fun getPermissions(mContext: Context, permissionListener: PermissionListener, vararg permissions: String) {
        val context = if (mContext is Activity) mContext else ActivityHolder.instance.topActivity
                ?: return
        // Same flow as getPermissionGroups, but for a single flat set of permissions passed as
        // varargs.
        AndPermission.with(context).runtime().permission(permissions)
                .rationale { contextRationale, data, executor ->
                    permissionListener.onRationale(contextRationale, data, executor)
                }.onGranted {
                    //权限允许
                    permissionListener.onGranted(it)
                }.onDenied { permissions ->
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        permissionListener.onDeniedAlways(context, permissions)
                    } else {
                        //包含部分拒绝
                        permissionListener.onDenied(context, permissions)
                    }
                }.start()
    }

    /**
     * @param permissions            权限列表
     */
    fun checkPermissions(mContext: Context, permissions: Array<String>, callback: ((Boolean) -> Unit)) {
        val context = if (mContext is Activity) mContext else ActivityHolder.instance.topActivity
                ?: return
        AndPermission.with(context).runtime()
                .permission(permissions)
                .rationale { contextRationale, list, executor ->
                    val permissionNames = Permission.transformText(context, list)
                    // Builds the rationale text from readable names of the permissions the library
                    // passes in, one per line.
                    val message: String = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames))
                    // The dialog cannot be dismissed by back or outside taps, so the request only
                    // proceeds or stops through the two buttons.
                    AlertDialog.Builder(contextRationale)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("继续") { dialog, which ->
                                executor.execute()
                            }.setNegativeButton("取消") { dialog, which ->
                                executor.cancel()
                            }.show()
                }
                .onGranted {
                    //权限允许
                    callback(true)
                }
                .onDenied {
                    // The caller learns of the denial before the settings prompt is shown, so it
                    // should not wait for the user's choice there.
                    callback(false)
                    // Names all requested permissions, not just the denied ones.
                    val permissionNames = Permission.transformText(context, permissions)
                    val message: String = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames))
                    AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setMessage(message + "\n点击设置跳转到APP设置页面")
                            .setPositiveButton("设置") { _, _ ->
                                AndPermission.with(context).runtime().setting().start(SETTING_PERMISSIONS_REQUEST_CODE)
                            }.setNegativeButton("取消") { _, _ ->
                            }.show()
                }
                .start()
    }

    /**
     *判断悬浮窗权限
     * @param showToast 是否使用toast提示
     */
    fun checkFloating(mContext: Context, showToast: Boolean, callback: ((Boolean) -> Unit)) {
        val context = if (mContext is Activity) mContext else ActivityHolder.instance.topActivity
                ?: return
        // Below Android M overlay drawing has no runtime check here, so the callback gets true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                if (showToast) {
                    // The toast uses the original mContext, not the resolved activity.
                    UtilToast.show(mContext, mContext.getString(R.string.message_permission_float_window))
                }
                callback(false)
            } else {
                callback(true)
            }
        } else {
            callback(true)
        }
    }

    /**
     * 跳转悬浮窗权限设置
     */
    fun jump2Settings(mContext: Context) {
        val context = if (mContext is Activity) mContext else ActivityHolder.instance.topActivity
                ?: return
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The package URI opens the overlay settings for this app rather than the full list.
        intent.data = Uri.parse("package:" + context.packageName)
        // Assigning flags replaces any others on the intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 判断自定义权限
     */
    fun checkCustomPermission(mContext: Context, vararg permissions: String): Boolean {
        val context = if (mContext is Activity) mContext else ActivityHolder.instance.topActivity
                ?: return false
        val pm = context.packageManager
        for (permission in permissions) {
            // Checks against this app's package name; the loop stops at the first permission not
            // granted, and an empty list returns true.
            val result = pm.checkPermission(
                    permission, context.packageName)
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}

/*
 * Shows short, centred toasts that use a custom TextView layout, and it can be called from any
 * thread. show hands work to the main looper when it is called off it. showToast then compares the
 * new message and the current time with the last shown toast. The fields toast, lastCurrentTime
 * and mMsg are shared by all callers and are only touched on the main thread.
 */
package com.ixsalix.android.pk_utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast


object UtilToast {
    /**
     * This handler is bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private var toast: Toast? = null

    private var lastCurrentTime = 0L  // 上次弹出时间
    private var mMsg = ""

    fun show(context: Context, msg: String) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(context, msg)
        } else {
            mHandler.post {   showToast(context, msg) }
        }
    }

    private fun showToast(context: Context, msg: String) {

        // An empty message returns early without updating the stored time or text.
        if (TextUtils.isEmpty(msg)) {
            return
        }

        var canShow = true   // 是否可以弹出
        var diff = System.currentTimeMillis() - lastCurrentTime  // 距离上次弹出的时间

        // The same text within 2 s is dropped; for example, a repeat 1.5 s later is not shown.
        // Different text within that window cancels the visible toast so the new one replaces it
        // instead of queueing.
        if (diff <= 2000L) {  // 2s内相同内容不再弹出
            if (msg == mMsg) {
                canShow = false
            } else {
                if (toast != null) {
                    toast!!.cancel()
                    toast = null
                }
            }
        }

        if (canShow) {      // 超出2s，或2s以内是新的信息，直接弹出

            // The layout is inflated with no parent, and its root must be a TextView or this cast
            // throws.
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.toast_pkyy, null) as TextView
            inflate.text = msg

            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast!!.setGravity(Gravity.CENTER, 0, 0)
            toast!!.setView(inflate)
            toast!!.show()
            // The time is recorded only when a toast is shown, so dropped repeats do not extend
            // the 2 s window.
            lastCurrentTime = System.currentTimeMillis()
            mMsg = msg
        }

    }
}

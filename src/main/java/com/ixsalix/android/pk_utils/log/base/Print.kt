/*
 * Base for log outputs: every level is a no-op until overridden, and showLog can be toggled later.
 */
package com.ixsalix.android.pk_utils.log.base

/**
 * 功能描述：Log基类
 */
abstract class Print(protected var showLog: Boolean) {

    fun showLog(show: Boolean) {
        this.showLog = show
    }

    open fun d(msg: String) {}

    open fun i(msg: String) {}

    open fun w(msg: String) {}

    open fun e(msg: String) {}

    open fun report(msg: String) {}
}

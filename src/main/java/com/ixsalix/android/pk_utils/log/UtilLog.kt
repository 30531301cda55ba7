/*
 * Fans each log call out to every registered Print in the order they were added, starting with a
 * console printer that has output switched on.
 */
package com.ixsalix.android.pk_utils.log

import com.ixsalix.android.pk_utils.log.base.Print

/**
 * 功能描述：Log工具类
 */
object UtilLog {
    private val printList = mutableListOf<Print>(DefaultConsolePrint(true))

    /**
     * 添加输出对象
     * @param print   输出对象
     */
    fun addPrint(print: Print) {
        // Duplicates are not checked, so adding the same printer twice makes it print every
        // message twice.
        printList.add(print)
    }

    fun d(msg: String) {
        printList.forEach {
            it.d(msg)
        }
    }

    fun e(msg: String) {
        printList.forEach {
            it.e(msg)
        }
    }

    fun i(msg: String) {
        printList.forEach {
            it.i(msg)
        }
    }

    fun w(msg: String) {
        printList.forEach {
            it.w(msg)
        }
    }

    fun report(msg: String) {
        printList.forEach {
            it.report(msg)
        }
    }
}

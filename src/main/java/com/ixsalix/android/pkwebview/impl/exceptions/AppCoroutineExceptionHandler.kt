/*
 * Fans coroutine failures out to registered listeners: the shared handler names the failing
 * coroutine by its CoroutineName, or "未知协程" when none is set, and calls every listener in the
 * order it was added.
 */
package com.ixsalix.android.pkwebview.impl.exceptions

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

object AppCoroutineExceptionHandler {

  private val exceptionHandlerList: MutableList<(String, Throwable) -> Unit> = mutableListOf()

  val handler = CoroutineExceptionHandler { coroutineContext, throwable ->
    // 处理异常
    val name = coroutineContext[CoroutineName]
    val msg = name?.name ?: "未知协程"
    val message = "$msg: $throwable"
    for (listener in exceptionHandlerList) {
      listener.invoke(message, throwable)
    }
  }

  /**
   * Listeners cannot be removed, and one added twice is called twice.
   */
  fun addListener(listener: (String, Throwable) -> Unit) {
    exceptionHandlerList.add(listener)
  }

}

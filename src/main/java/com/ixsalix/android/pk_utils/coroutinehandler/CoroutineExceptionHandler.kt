/*
 * Builds one shared coroutine context that names the coroutine and carries an exception handler.
 * On an uncaught exception the handler joins the failing context's coroutine name and the
 * exception into one message, then logs it and passes it to each listener added through
 * addExceptionHandlerListener.
 */
package com.ixsalix.android.pk_utils.coroutinehandler

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName

object CoroutineExceptionHandler {
    val commonHandler: CoroutineContext by lazy {
        CoroutineName("通用异常处理:") + object : AbstractCoroutineContextElement(kotlinx.coroutines.CoroutineExceptionHandler),
            kotlinx.coroutines.CoroutineExceptionHandler
        {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // The log call sits inside the loop, so the message is logged once per listener
                // and not at all when no listener was added.
                exceptionHandlerList.forEach {
                    ("${context[CoroutineName]}" + " ："+exception).apply{
                        Log.d("exceptionHandler",this)
                        it(this)
                    }
                }
            }

        }
    }

    private val exceptionHandlerList = mutableListOf<(msg:String)->Unit>()

    fun addExceptionHandlerListener(callback: (msg:String)->Unit){
        exceptionHandlerList.add(callback)
    }

}

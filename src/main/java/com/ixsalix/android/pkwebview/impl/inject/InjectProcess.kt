/*
 * Injects the window.PKNativeJS bridge into a WebView page and confirms it. inject runs the bridge
 * script on the main thread, then checks that the object exists. On success it sets a single flag
 * shared by every WebView and calls the page's optional window.injectSuccess. loopInject retries
 * inject until that flag is set, up to 15 tries. resetInject clears the flag, and until it is
 * called every later inject returns without doing anything.
 */
package com.ixsalix.android.pkwebview.impl.inject

import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.impl.exceptions.AppCoroutineExceptionHandler
import com.tencent.smtt.sdk.WebView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 负责向H5注入JS,注入JS后,在JS中可以调用Native方法,
 * @property isSuccess Boolean
 * @property isSuccessJs String
 * @property injectJsString String
 */
object InjectProcess {

    /**
     * One flag for all WebViews; once true, inject returns at once until resetInject.
     */
    private var isSuccess = false
    /**
     * evaluateJavascript returns the result JSON-encoded, so this check yields the text true when
     * the bridge object exists.
     */
    private val isSuccessJs = "javascript:window.PKNativeJS!=undefined"

    /**
     * 注入一个实现了{@link PKNativeJS} 的对象到H5当中,在JS中可以使用{@link PKNativeJS}的方法和属性来调用
     */
    private val injectJsString
            = "javascript:window.PKNativeJS||" +
            //这里是window.PKNativeJS的实现对象
            "(function(){" +

            "var b={};" +

            "var c={" +
            "invoke:function(g,e,f){" +
            "a(g,e,f)" +
            "}," +

            "pk_caller_callback:function(h){" +
            "var k=JSON.parse(h);" +
            "if(k&&k.callbackId){" +
            "var e=b[k.callbackId];" +
            "delete b[k.callbackId];" +
            "delete k.callbackId;" +
            "var g=k.code;" +
            "var i=k.data?k.data:null;" +
            "var f=k.errorMsg?k.errorMsg:null;" +

            "var j=(g===\'200\');" +

            "if(e){" +
            "e({success:j,data:i,error:f})" +
            "}" +
            "}" +
            "}," +

            "isInjectSuccess:function(){" +
            "return\'1\'" +
            "}" +
            "};" +
            "window.PKNativeJS=c;" +

            "function a(j,i,g){" +
            "if(typeof j!==\'string\'||j.length===0){" +
            "console.error(\'请检查方法名\',j,i,g);" +
            "return" +
            "}" +
            "const e={method:j};" +

            "if(i){" +
            "if(typeof i===\'object\'){" +
            "e.params=i;" +
            "if(g&&typeof g===\'function\'){" +
            "var f=d(j);" +
            "b[f]=g;" +
            "e.callbackId=f" +
            "}" +
            "}else{" +
            "if(typeof i===\'function\'){" +
            "var f=d(j);" +
            "b[f]=i;" +
            "e.callbackId=f" +
            "}" +
            "}" + "}" +

            "var h=JSON.stringify(e);" +
            "return AndroidJsDispatch.dispatch(h)" +
            "}" +

            "function d(e){" +
            "return e+\'_\'+new Date().getTime()+(Math.random())" +
            "}" +
            "})();"


    fun inject(webview: WebView) {
        if (isSuccess) {
            //不用重复注册
            return
        }
        UtilLog.d("注入JS...")
        CoroutineScope(Dispatchers.Main + AppCoroutineExceptionHandler.handler).launch {
            try {
                // The script starts with window.PKNativeJS||, so running it again keeps an
                // existing bridge and its pending callback map. Its invoke(method, params, cb)
                // builds {method, params, callbackId}, where a function passed as the second
                // argument is treated as the callback. The id is the method name, "_", the current
                // millisecond time and a random number. The JSON goes to
                // AndroidJsDispatch.dispatch. pk_caller_callback later parses the reply, removes
                // the stored callback and calls it with success true only when code is '200'.
                webview.evaluateJavascript(injectJsString) {
                    // The existence check runs inside the first callback so it only happens after
                    // the bridge script has finished.
                    webview.evaluateJavascript(isSuccessJs) {
                        if ("true" == it) {
                            UtilLog.d("JS注入成功")
                            isSuccess = true
                            // The && guard keeps pages that define no injectSuccess from throwing.
                            //通知H5注入成功
                            webview.evaluateJavascript("window.injectSuccess&&window.injectSuccess()", null)
                        }
                    }
                }
            } catch (err: Exception) {
                // 注入失败时忽略,由轮询重试
            }
        }
    }

    fun loopInject(webview: WebView) {
        //轮询注入js,最多15次
        var count = 0
        CoroutineScope(Dispatchers.Default + AppCoroutineExceptionHandler.handler).launch {
            try {
                // count is shared with the coroutine. Each pass may start another inject before a
                // main-thread callback sets isSuccess, so several injections can be in flight at
                // once. At 500 ms apart, 15 tries span about 7.5 seconds.
                while (isSuccess.not() && count < 15) {
                    UtilLog.d("JS注入未成功,循环注入${++count} 次")
                    inject(webview)
                    delay(500)
                }
            } catch (err: Exception) {
                // 轮询中出错时停止
            }
        }
    }

    fun resetInject() {
        isSuccess = false
    }

}

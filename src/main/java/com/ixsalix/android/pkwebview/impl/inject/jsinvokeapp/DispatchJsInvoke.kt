/*
 * Receives JavaScript calls through a @JavascriptInterface method and moves them to the main
 * thread. There it parses a JSON request containing method, callbackId and an optional params
 * object. It then uses reflection to call the matching method on each registered
 * BaseJsFuncProcess, passing a CallidMappingCallbck bound to the callbackId and to the WebView
 * given to setWebview. Handlers reply through that callback. Failures are logged, and exceptions
 * other than JSON errors also send a "500" reply to the callback.
 */
package com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.funcs.BaseJsFuncProcess
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description : 实现js背后调用app
 */
class DispatchJsInvoke {
    private var webViewRef: WeakReference<WebView?>? = null
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the handlers that are searched by method name. The init block registers one
     * BaseJsFuncProcess, and adding an equal handler again has no effect.
     */
    private val jsBridgeFuncsSet= mutableSetOf<BaseJsFuncProcess>()
    fun setWebview(webView: WebView?) {
        webViewRef = WeakReference(webView)
    }
    init {
        addBaseJsBridgeFunc(BaseJsFuncProcess())
    }
    
    @JavascriptInterface
    fun dispatch(content: String) {
        // Bridge calls arrive on a non-UI thread, so parsing and dispatch are moved to the main
        // looper.
        uiHandler.post{
            dispatchJsInvokeApp(content)
        }
    }
    
    fun addBaseJsBridgeFunc(funcProcess: BaseJsFuncProcess){
        jsBridgeFuncsSet.add(funcProcess)
    }
    
    
    private fun dispatchJsInvokeApp(content: String){
        //交给BaseJsFuncProcess delegate处理
        var invoked = false
        try {
            val jsonObject = JSONObject(content)
            //检查请求内容是否正确
            val method = jsonObject.optString("method")
            if(TextUtils.isEmpty(method)){
                UtilLog.e("JS调用APP:必须有被调用的方法名,$content")
                return
            }
            val callbackId = jsonObject.optString("callbackId")
            //请求参数
            val params = jsonObject.optJSONObject("params")
            jsBridgeFuncsSet.forEach {
                // A missing or non-object params selects the handler signature
                // (CallidMappingCallbck). Otherwise the signature is (JSONObject,
                // CallidMappingCallbck). For example, {"method":"getInfo","callbackId":"3"} looks
                // up getInfo(CallidMappingCallbck).
                if(params == null){
                    // getDeclaredMethod only searches methods declared directly on the handler's
                    // own class. If no match exists it throws NoSuchMethodException, which skips
                    // the remaining handlers and ends in the generic catch.
                    val declaredMethod = it.javaClass.getDeclaredMethod(
                        method,
                        CallidMappingCallbck::class.java
                    ) ?: return@forEach
                    val callid = CallidMappingCallbck(callbackId)
                    callid.setWebview(webViewRef?.get())
                    // Allows private handler methods to be called.
                    declaredMethod.isAccessible=true//强制访问私有方法
                    declaredMethod.invoke(it,callid)//jsBridgeFuncsSet执行时触发了对应的方法
                }else{
                    val declaredMethod = it.javaClass.getDeclaredMethod(
                        method,
                        JSONObject::class.java,
                        CallidMappingCallbck::class.java
                    ) ?: return@forEach
                    val callid = CallidMappingCallbck(callbackId)
                    callid.setWebview(webViewRef?.get())
                    declaredMethod.isAccessible=true//强制访问私有方法
                    declaredMethod.invoke(it,params,callid)//jsBridgeFuncsSet执行时触发了对应的方法
                }
                invoked = true
            }
        }catch (e: JSONException){
            UtilLog.e("JS调用APP:json格式错误,${e.message},$content")
        }catch(e:Exception){
            UtilLog.e("JS调用APP:发生异常,${e.message},$content")
            // Reached only after content has already parsed, because a JSONException is caught
            // above. Exceptions thrown inside a handler arrive here wrapped by reflection and are
            // answered with code 500.
            CallidMappingCallbck(JSONObject(content).optString("callbackId")).apply { setWebview(webViewRef?.get()) }.error("500", "发生异常")
        }finally {
            // Runs on every path, including the early return for a missing method name.
            if(invoked){
                UtilLog.e("JS调用APP:调用成功")
            }else{
                UtilLog.e("JS调用APP:执行未成功,$content")
            }
        }
    }
    
}

/*
 * Builds JSON replies to JavaScript bridge calls and delivers them by evaluating
 * window.PKNativeJS.pk_caller_callback in a WebView on the main thread. Instance methods use the
 * callbackId given at construction and the WebView passed to setWebview. Companion methods take
 * the callbackId as an argument and use the webview of the top activity, but only when that
 * activity is a BaseWebviewActivity. Each reply is a map with code and callbackId, plus data or
 * errorMsg, serialized with Gson. It is then serialized again, so JavaScript receives the reply as
 * a single string argument. If setWebview is not called before success or error, the posted task
 * finds no WebView and the reply is silently dropped.
 */
package com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.impl.init.ActivityHolder
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import com.ixsalix.android.pkwebview.impl.webviewbase.weview.CustomWebView
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference
import org.json.JSONException

/**
 * @Description : js调用几乎都是通过 PKNativeJS 进行调用的，
 * 其调用时会需要结果回调，本类即是js需要的回调类
 */
class CallidMappingCallbck(val callid:String) {
    /**
     * Held weakly so this callback does not keep the WebView alive. Once the WebView is collected,
     * later replies are dropped.
     */
    private var webViewRef: WeakReference<WebView?>? = null
    
    internal fun setWebview(webView: WebView?) {
        webViewRef = WeakReference(webView)
    }
    
    val webview: WebView?
        get() = webViewRef?.get()
    
    companion object{
        fun successByStatic(map: Map<out String?, Any?>,callbackId:String) {
            println("successByStatic::"+map+callbackId)
            // An empty input still produces a data field, which serializes as {}.
            val mapData = map.ifEmpty {
                mutableMapOf<String, Any>()
            }
            val result = mutableMapOf<String, Any>()//最外层json
            try {
                result["code"] = "200"
                result["data"] = mapData
                result["callbackId"] = callbackId
                val jsonResponse = Gson().toJson(result)
                // The top activity is looked up when the posted task runs on the main thread, not
                // when this method is called.
                Handler(Looper.getMainLooper())
                    .post {
                        //当前的activity
                        val currentActivity: Activity = ActivityHolder.getInstance().topActivity ?: return@post
                        // When the top activity is not a web view activity, the reply is discarded
                        // without any log.
                        if (currentActivity !is BaseWebviewActivity)return@post
                        println("successByStatic window.PKNativeJS.pk_caller_callback::"+jsonResponse)
                        val webview: CustomWebView? = currentActivity.webview
                        // Example: jsonResponse {"code":"200","data":{},"callbackId":"7"} is
                        // encoded again as a quoted string with escaped inner quotes, so the
                        // callback is called with one string argument.
                        webview?.evaluateJavascript("window.PKNativeJS.pk_caller_callback(${Gson().toJson(jsonResponse)})", null)
                    }
            } catch (e: Exception) {
                UtilLog.e("JS调用APP:success(m)生成返回JS的最外层Json数据异常")
            }
        }
        
        
        fun errorByStatic(code:String,errorMsg:String,callbackId:String) {
            val result = mutableMapOf<String, Any>()//最外层json
            try {
                result["code"] = code
                result["callbackId"] = callbackId
                result["errorMsg"] = errorMsg
                val jsonResponse = Gson().toJson(result)
                Handler(Looper.getMainLooper())
                    .post {
                        //当前的activity
                        val currentActivity: Activity = ActivityHolder.getInstance().topActivity ?: return@post
                        if (currentActivity !is BaseWebviewActivity)return@post
                        val webview: CustomWebView? = currentActivity.webview
                        webview?.evaluateJavascript("window.PKNativeJS.pk_caller_callback(${Gson().toJson(jsonResponse)})", null)
                    }
            } catch (e: JSONException) {
                UtilLog.e("JS调用APP:error(s,s)生成返回JS的最外层Json数据异常")
            }
        }
    }
    
    
    /**
     * Reports success with the fixed code "200" and the given map as data.
     */
    fun success(map: Map<out String?, Any?>) {
        val mapData = map.ifEmpty {
            mutableMapOf<String, Any>()
        }
        val result = mutableMapOf<String, Any>()//最外层json
        try {
            result["code"] = "200"
            result["data"] = mapData
            result["callbackId"] = callid
            val jsonResponse = Gson().toJson(result)
            callJS(jsonResponse)
        } catch (e: Exception) {
            UtilLog.e("JS调用APP:success(m)生成返回JS的最外层Json数据异常")
        }
    }
    
    /**
     * Sends a failure reply that carries errorMsg and has no data field.
     */
    fun error(code: String, errorMsg: String) {
        val result = mutableMapOf<String, Any>()
        try {
            result["code"]= code//最外层json
            result["callbackId"]=callid
            result["errorMsg"]=errorMsg
            val jsonResponse = Gson().toJson(result)
            callJS(jsonResponse)
        } catch (e: JSONException) {
            UtilLog.e("JS调用APP:error(s,s)生成返回JS的最外层Json数据异常")
        }
    }
    
    /**
     * Sends a failure reply in which the map goes under data, with no errorMsg field.
     */
    fun error(code: String, map: Map<out String?, Any?>) {
        val result = mutableMapOf<String, Any>()//最外层json
        try {
            result["code"]= code
            result["data"]=map
            result["callbackId"]=callid
            val jsonResponse = Gson().toJson(result)
            callJS(jsonResponse)
        } catch (e: JSONException) {
            UtilLog.e("JS调用APP:error(s,j)生成返回JS的最外层Json数据异常")
        }
    }
    
    /**
     * Posts to the main looper because evaluateJavascript must run on the WebView's thread. The
     * WebView is read from the weak reference at run time, and the reply is skipped if it is gone.
     */
    private fun callJS(result: String) {
        Handler(Looper.getMainLooper())
            .post {
                val webview = webViewRef?.get()
                webview?.evaluateJavascript("window.PKNativeJS.pk_caller_callback(${Gson().toJson(result)})", null)
            }
    }
    
    
}

/*
 * Bridges a Flutter app to WebviewManager over two channels. Calls from Dart arrive on the
 * flutter_webview method channel and are forwarded to WebviewManager together with the current
 * Activity. Calls from the native side go the other way: once Dart listens on the event channel, a
 * WebviewManager listener packs each request into a JSON string and pushes it through the event
 * sink. Dart answers later with a replay_android_invoke_flutter method call that carries the same
 * callbackId. The Activity must be attached before any method call that uses it, because the
 * lateinit field is read directly.
 */
package com.ixsalix.flutter.webview.flutter_webview

import android.app.Activity
import android.text.TextUtils
import com.ixsalix.android.pkwebview.api.WebviewManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONException
import org.json.JSONObject

class FlutterWebviewPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var activity : Activity
    private lateinit var channel: MethodChannel
    private var eventChannel: EventChannel? = null

    /**
     * Non-null only between onListen and onCancel; sends made while it is null are dropped by the
     * safe calls.
     */
    var eventSink : EventSink? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {

        println("invoke:: onAttachedToEngine::")

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_webview")
        channel.setMethodCallHandler(this)

        registerEventChannel(flutterPluginBinding)


    }

    private fun registerEventChannel(flutterPluginBinding: FlutterPluginBinding){
        eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "flutter_webview_event_channel_name")
        println("invoke:: registerEventChannel::")
        eventChannel?.setStreamHandler(object :EventChannel.StreamHandler{
            override fun onListen(arguments: Any?, events: EventSink?) {
                println("invoke:: onListen::")
                eventSink = events
                eventSink?.success("message from Android")
                // The listener is installed only once Dart starts listening. It reads eventSink at
                // send time, so after onCancel it stays installed but sends nothing.
                WebviewManager.setInvokeFlutterListener { method, paramsJsonObject, callbackId ->
                    println("invoke:: method, paramsJsonObject::$method,$paramsJsonObject,$callbackId")

                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("method",method)
                        jsonObject.put("params", paramsJsonObject)
                        jsonObject.put("callbackId", callbackId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Pairs added before a JSONException are still sent. The payload has the shape
                    // {"method":…,"params":…,"callbackId":…}, and Dart must return that callbackId
                    // in its reply.
                    eventSink?.success(jsonObject.toString())

                }

            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }

        })
    }

    override fun onMethodCall(call : MethodCall, result : Result) {

        when {
            call.method == "loadUrl" || call.method == "loadUrlOnNewPage" -> {
                val url = call.argument<String>("url")
                // A null or empty url skips loading, yet Dart is still told success.
                if(!TextUtils.isEmpty(url)){
                    if(call.method == "loadUrlOnNewPage")
                    WebviewManager.loadUrlOnNewPage(activity , url!!)
                    else ///loadUrl
                    WebviewManager.loadUrl(activity , url!!)
                }
                result.success("success")
            }

            call.method == "initOnAgreeUserProtocol" -> {
                WebviewManager.initOnAgreeUserProtocol(activity)
                result.success("success")
            }

            call.method == "disableOffline" -> {
                val list  = call.argument<List<String>>("disableList")
                // The list may be null if Dart omits disableList; it is passed through unchanged.
                WebviewManager.disableOffline(list)
                result.success("success")
            }

            call.method == "replay_android_invoke_flutter" -> {
                val callbackId = call.argument<String>("callbackId")
                val data  = call.argument<Map<String, Any?>?>("data")
                println("invoke:: replay_android_invoke_flutter::$callbackId,$data")
                // Settles the pending native request. With both data and callbackId it reports
                // success; with a callbackId but no data it reports error code 404. Without a
                // callbackId nothing can be matched, so it is only printed. In every case Dart
                // gets success for this call itself.
                if(data != null && callbackId != null){
                    WebviewManager.success(data, callbackId)
                }else if(callbackId != null){
                    WebviewManager.error("404","数据为空" , callbackId)
                } else {
                    println("invoke::error callbackId不能为空")
                }
                result.success("success")

            }

            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding : FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        // A no-op listener replaces the forwarding one, so WebviewManager no longer reaches this
        // detached plugin's sink.
        WebviewManager.setInvokeFlutterListener { _, _, _ -> }
    }

    override fun onAttachedToActivity(binding : ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * The previous Activity reference stays in use until onReattachedToActivityForConfigChanges
     * supplies the new one.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding : ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {}
}

/*
 * Carries out calls from web pages by reading arguments from a JSONObject and doing the matching
 * native work. That work covers live audio recording and playback, HTTP requests, a local SQLite
 * word table with raw SQL access, the status bar and title of the hosting web activity, key-value
 * storage, toasts, and handing calls on to Flutter. Arguments are read with opt getters, so a
 * missing key gives an empty string, false or null instead of throwing. Results go back through
 * the CallidMappingCallbck as success with a map, or error with a code string. The two URL
 * fetchers and the word-table setup run in IO coroutines, so their callbacks fire off the main
 * thread. The activity-based calls act on whatever ActivityHolder reports as the top activity.
 */
package com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.funcs

import android.content.MutableContextWrapper
import android.database.Cursor.FIELD_TYPE_BLOB
import android.database.Cursor.FIELD_TYPE_FLOAT
import android.database.Cursor.FIELD_TYPE_INTEGER
import android.database.Cursor.FIELD_TYPE_STRING
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.text.TextUtils
import com.ixsalix.android.interfacereques.HttpUtilsConfig
import com.ixsalix.android.interfacereques.HttpUtils
import com.ixsalix.android.interfacereques.HttpUtilsManage
import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject
import com.ixsalix.android.interfacereques.cache.api.entities.bean.Expiry
import com.ixsalix.android.interfacereques.cache.api.entities.enums.ExpiryTimeUnit
import com.ixsalix.android.interfacereques.interfaces.ABaseBeanResponse
import com.ixsalix.android.interfacereques.interfaces.callback.BaseHttpCallBack
import com.ixsalix.android.notchfit.utils.SizeUtils
import com.ixsalix.android.pk_utils.UtilJson
import com.ixsalix.android.pk_utils.UtilToast
import com.ixsalix.android.pk_utils.log.UtilLog
import com.ixsalix.android.pkwebview.api.WebviewManager
import com.ixsalix.android.pkwebview.impl.exceptions.AppCoroutineExceptionHandler
import com.ixsalix.android.pkwebview.impl.init.ActivityHolder
import com.ixsalix.android.pkwebview.impl.init.InitContentProvider
import com.ixsalix.android.pkwebview.impl.inject.jsinvokeapp.CallidMappingCallbck
import com.ixsalix.android.pkwebview.impl.offline.OfflineManager
import com.ixsalix.android.pkwebview.impl.sql.SqlDao
import com.ixsalix.android.pkwebview.impl.webviewbase.activity.BaseWebviewActivity
import com.ixsalix.mp.audiolive.play.AudioTrackPlayer
import com.ixsalix.mp.audiolive.recorder.AudioTrackRecorder
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 实现类
 */
class BaseJsFuncProcess {

    //颜色兜底色
    protected val ERROR_COLOR_VALUE = Int.MIN_VALUE

    fun setTitle(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
    }

    fun setTitleColor(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
    }

    fun showLoading(callidMappingCallbck: CallidMappingCallbck?) {

    }

    fun hideLoading(callidMappingCallbck: CallidMappingCallbck?) {

    }

    /**
     * 直播相关--------------------------------------------------------------------------
     */
    fun openLive(jsonObject: JSONObject, callIdMappingCallback: CallidMappingCallbck){
        // Missing keys reach startLive as empty strings, and this method never invokes the
        // callback.
        var groupId = jsonObject.optString("groupId")
        var userId = jsonObject.optString("userId")
        var token = jsonObject.optString("token")
        AudioTrackRecorder.startLive(groupId, userId, token)
    }

    fun closeLive(callIdMappingCallback: CallidMappingCallbck){
        AudioTrackRecorder.closeLive()
    }

    /**
     * The tag chooses the player instance, so closePlayerLive must be given the same tag to
     * release the player that this call started.
     */
    fun playerLive(jsonObject: JSONObject, callIdMappingCallback: CallidMappingCallbck){
        var tag = jsonObject.optString("tag")
        var groupId = jsonObject.optString("groupId")
        var userId = jsonObject.optString("userId")
        AudioTrackPlayer.getPlayerByTag(tag).play(groupId, userId)
    }

    fun closePlayerLive(jsonObject: JSONObject, callIdMappingCallback: CallidMappingCallbck){
        var tag = jsonObject.optString("tag")
        AudioTrackPlayer.getPlayerByTag(tag).release()
    }

    /**
     * 请求相关--------------------------------------------------------------------------
     */

    fun request(jsonObject: JSONObject, // 请求信息的 json
        callidMappingCallbck: CallidMappingCallbck // 请求回调
    ) {
        // Every field is optional here. Validation below only rejects a missing or protocol-less
        // url, and the other values fall back to the opt defaults.
        var url = jsonObject.optString("url")
        var data = jsonObject.optJSONObject("data")
        var headers = jsonObject.optJSONObject("headers")
        var timeout = jsonObject.optString("timeout")
        var method = jsonObject.optString("method")
        var needAuth = jsonObject.optBoolean("needAuth")
        var showLoading = jsonObject.optBoolean("showLoading")
        var type = jsonObject.optString("type") // 类型
        var cacheKey = jsonObject.optString("cacheKey") // 缓存的 key

        if (TextUtils.isEmpty(url)) {
            callidMappingCallbck.error("-1", "url 地址为空")
            return
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            callidMappingCallbck.error("-1", "url 没有协议头")
            return
        }
        // The type names the HttpUtilsManage config this request is built from, so an empty type
        // shares the "webview" config.
        if (TextUtils.isEmpty(type)) {
            type = "webview"
        }

        var params = UtilJson.jsonToMap(data)
        val headerNames: MutableMap<String, String> = UtilJson.jsonToStrMap(headers)

        // Loading is shown only when asked for, and it is hidden again in both onSuccess and
        // onFail, so either outcome clears it.
        if (showLoading) { this.showLoading(null) }

        // When no config is registered under this type, a default one is registered first. Its
        // response bean always reports code "0", which equals its success code, so any body is
        // treated as a success, and the config is then read back.
        val httpUtils = HttpUtilsManage.get(InitContentProvider.application, type)
        val mHttpUtils: HttpUtilsConfig
        if (httpUtils == null) {
            val newConfig = HttpUtilsConfig()
            newConfig.baseResponseBean(object : ABaseBeanResponse<String?>() {
                override fun getReturnCode(bean: String?): String? {
                    return "0"
                }

                override fun getReturnErrorMsg(bean: String?): String? {
                    return "请求出错"
                }

                override fun getSuccessReturnCode(): String? {
                    return "0"
                }
            })
            HttpUtilsManage.addHttpUtilsConfig(type, newConfig)
            // The timeout, headers and other settings below are applied to this clone rather than
            // to the config that stays registered in HttpUtilsManage.
            mHttpUtils = HttpUtilsManage.get(InitContentProvider.application, type).cloneHttpUtilsConfig()
        } else { mHttpUtils = httpUtils.cloneHttpUtilsConfig() }


        // A timeout such as "5000" becomes 5000L. A value like "5s" throws on toLong, is ignored,
        // and leaves the config's own timeout in place.
        if (!TextUtils.isEmpty(timeout)) {
            try {
                mHttpUtils.timeOut(timeout.toLong())
            } catch (exception: Exception) {
                //timeout数据错误
            }
        }
        UtilLog.d("发送web请求,  url = $url")
        val httpRequest = mHttpUtils.config()
        httpRequest.load(url)
        // Form encoding is switched on only for an exact match, so
        // "application/x-www-form-urlencoded; charset=UTF-8" keeps the default body encoding.
        if (!headerNames.isEmpty()) {
            httpRequest.header(headerNames)
            val contentType = headers.optString("Content-Type")
            if (!TextUtils.isEmpty(contentType) && contentType == "application/x-www-form-urlencoded") {
                httpRequest.formData()
            }
        }
        httpRequest.param(params)
        httpRequest.responseType(HttpUtils.TYPE_STRING)
        httpRequest.timeStamp(false) // 是否需要添加时间戳
        httpRequest.mark("WebRequest") // 当前方法
        // A non-empty cacheKey caches the response for 24 hours. onCache below sends a cached body
        // through the same success path as a network result.
        if (!TextUtils.isEmpty(cacheKey)) {
            httpRequest.cacheKey(CacheObject(cacheKey, Expiry.time(24L, ExpiryTimeUnit.HOURS)))
        }
        httpRequest.needAuth(needAuth)
        // startTime is captured once so that both callbacks can log how long the request took.
        val startTime = System.currentTimeMillis()

        httpRequest.postOrGet(method, object : BaseHttpCallBack<String>() {
            // 有缓存时先以缓存结果回调H5
            override fun onCache(res: String?) { onSuccess(res) }

            // The raw response string is passed on unparsed as {"data": res}, and a null body
            // becomes an empty string.
            override fun onSuccess(res: String?) {
                val endTime = System.currentTimeMillis()
                UtilLog.d("request success	 $url , request end 此次耗时${endTime - startTime} ms")
                if (showLoading) { hideLoading(null) }

                try {
                    val response: MutableMap<String?, Any> = LinkedHashMap()
                    response["data"] = res ?: ""
                    callidMappingCallbck.success(response)
                } catch (e: Exception) {
                    callidMappingCallbck.error("-1", "JSON解析异常")
                }
            }

            override fun onFail(code: String, resultMsg: String?) {
                val endTime = System.currentTimeMillis()
                UtilLog.d("request onFail	$url request end 耗时${endTime - startTime} ms")
                if (showLoading) { hideLoading(null) }

                try {
                    // Only a three-digit code that is not one of the listed values counts as an
                    // HTTP status. For example, "404" produces a structured error whose response
                    // holds status 404, the temporary body, the status text and an empty header.
                    // Codes such as "-2" or "timeout" produce a plain error carrying only the
                    // message.
                    val isThreeDigits = Pattern.matches("\\d{3}", code)
                    val notHttpStatus = (code == "-1" || code == "-2" || code == "-3" || code == "1000" || !isThreeDigits)
                    if (!notHttpStatus) {
                        // -4 stays as the status only if toInt throws.
                        var codeNum = -4
                        try { codeNum = code.toInt() } catch (e: Exception) { }

                        val errorResult: MutableMap<String?, Any> = LinkedHashMap()
                        val response: MutableMap<String?, Any> = LinkedHashMap()
                        response["status"] = codeNum
                        response["data"] = httpRequest.tempBody
                        response["statusText"] = resultMsg ?: ""
                        response["header"] = ""

                        errorResult["response"] = response
                        errorResult["message"] = resultMsg ?: ""
                        callidMappingCallbck.error(code, errorResult)
                    } else { callidMappingCallbck.error(code, resultMsg ?: "") }

                } catch (e: Exception) {
                    callidMappingCallbck.error("-1", "JSON解析异常")
                }
            }
        })
    }

    /**
     * 请求网络 Json 地址
     */
    fun requestJsonUrl(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
        // Fetches the url with a GET request on an IO coroutine and returns the body as an
        // unparsed string in "data". A non-200 status such as 404 is reported with code "404". Any
        // exception, including a malformed or empty url, is reported as "500". The connection is
        // disconnected in finally on every path.
        var url = jsonObject.optString("url")
        CoroutineScope(Dispatchers.IO + AppCoroutineExceptionHandler.handler).launch {
            var urlConnection: HttpURLConnection? = null
            try {
                var httpUrl = URL(url)
                urlConnection = httpUrl.openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("Accept", "application/json")
                urlConnection.setRequestMethod("GET")
                urlConnection.connect()
                var responseCode = urlConnection.getResponseCode()
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    callidMappingCallbck.error("$responseCode", mapOf("message" to "请求出错"))
                    return@launch
                }
                // 从输入流中读取HTTP响应内容
                var jsonString:String = OfflineManager.readString(urlConnection.getInputStream()) ?: ""

                var callBackMap = mutableMapOf<String?, String?>()
                callBackMap["data"] = jsonString
                callidMappingCallbck.success(callBackMap)
            } catch (e: Exception) {
                e.printStackTrace()
                val errorResult: MutableMap<String?, Any> = LinkedHashMap()
                errorResult["message"] = "请求出错"
                callidMappingCallbck.error("500", errorResult)
            } finally {
                try { urlConnection?.disconnect() }
                catch (e: java.lang.Exception) { }
            }
        }
    }


    /**
     * 获取网络json，初始化单词表
     */
    fun initWordSql(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
        // Downloads JSON whose top-level object must hold a non-empty "RECORDS" array, then
        // rebuilds the words table from it. A body that is not a JSON object throws and is
        // reported as "500" with the message "请求出错".
        var url = jsonObject.optString("url")
        CoroutineScope(Dispatchers.IO + AppCoroutineExceptionHandler.handler).launch {
            var urlConnection: HttpURLConnection? = null
            try {
                var httpUrl = URL(url)
                urlConnection = httpUrl.openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("Accept", "application/json")
                urlConnection.setRequestMethod("GET")
                urlConnection.connect()
                var responseCode = urlConnection.getResponseCode()
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    callidMappingCallbck.error("$responseCode", mapOf("message" to "请求出错"))
                    return@launch
                }
                // 从输入流中读取HTTP响应内容
                var jsonString:String = OfflineManager.readString(urlConnection.getInputStream()) ?: ""
                val responseJson = JSONObject(jsonString)
                val dataList = responseJson.optJSONArray("RECORDS")

                if (dataList == null || dataList.length() <= 0) {
                    callidMappingCallbck.error("500", "网络异常")
                    return@launch
                }

                // 先删除旧表，再新建表
                val defContext = ActivityHolder.getInstance().topActivity
                    ?: return@launch callidMappingCallbck.error("500", mapOf("message" to "初始化失败"))
                val database = SqlDao.openSql(defContext) ?: return@launch
                // The table is dropped and recreated before the insert, so every successful call
                // replaces all earlier rows rather than merging with them.
                val dropTableSQL = "DROP TABLE IF EXISTS words"
                database.execSQL(dropTableSQL)
                val createTableSQL = "CREATE TABLE words (" +
                        "id INTEGER PRIMARY KEY, " +
                        "word TEXT, " +
                        "american_style_soundmark TEXT, " +
                        "english_style_soundmark TEXT, " +
                        "paraphrase TEXT, " +
                        "rootvariant TEXT);"
                database.execSQL(createTableSQL)

                // insertDataToDatabase closes the database in its finally block, so the handle
                // must not be used after this call.
                val execStatus = insertDataToDatabase(database, dataList)
                if (execStatus) {
                    val callBackMap = mutableMapOf<String?, String?>()
                    callBackMap["data"] = "初始化成功"
                    callidMappingCallbck.success(callBackMap)
                } else {
                    val errorResult: MutableMap<String?, Any> = LinkedHashMap()
                    errorResult["message"] = "初始化失败"
                    callidMappingCallbck.error("500", errorResult)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val errorResult: MutableMap<String?, Any> = LinkedHashMap()
                errorResult["message"] = "请求出错"
                callidMappingCallbck.error("500", errorResult)
            } finally {
                try { urlConnection?.disconnect() }
                catch (e: java.lang.Exception) { }
            }
        }
    }

    /**
     * Reuses one compiled statement for every record. The id column is left out, so the INTEGER
     * PRIMARY KEY assigns ids in insert order. Missing fields are bound as empty strings, and an
     * element that is not an object makes getJSONObject throw. With 7000 records, batches are
     * committed at 3000 and 6000 and the last 1000 at the end. A failure at record 6500 keeps the
     * first 6000, rolls back the rest and returns false.
     */
    internal fun insertDataToDatabase(db: SQLiteDatabase, dataList: JSONArray): Boolean {
        db.beginTransaction()
        try {
            val sql = "INSERT INTO words (word, american_style_soundmark,english_style_soundmark,paraphrase,rootvariant) VALUES (?, ?, ?, ?, ?);"
            val statement = db.compileStatement(sql)

            var recordCount = 0
            val dataLen = dataList.length()
            for (i in 0 until dataLen) {
                val item = dataList.getJSONObject(i)

                statement.bindString(1, item.optString("word"))
                statement.bindString(2, item.optString("american_style_soundmark"))
                statement.bindString(3, item.optString("english_style_soundmark"))
                statement.bindString(4, item.optString("paraphrase"))
                statement.bindString(5, item.optString("rootvariant"))
                statement.execute()
                recordCount++
                // 每 3000 条提交一次事务
                if (recordCount % 3000 == 0) {
                    // A new transaction begins straight after each commit, so the endTransaction
                    // in finally always has a matching begin.
                    db.setTransactionSuccessful()
                    db.endTransaction()
                    db.beginTransaction()
                }
            }
            statement.close()
            db.setTransactionSuccessful()
            return true // 数据插入成功
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
            db.close() // 关闭数据库连接
        }
        return false // 数据插入失败
    }

    /**
     * 退出当前的页面
     */
    fun exitWebview(callidMappingCallbck: CallidMappingCallbck?) {
        // Finishes whatever activity is on top, which need not be a web activity. Nothing happens
        // when there is none, and the callback is never invoked.
        val activity = ActivityHolder.getInstance().topActivity
        if (activity != null) { activity.finish() }
    }

    /**
     * 隐藏状态栏
     */
    fun hideStatusBar(callidMappingCallbck: CallidMappingCallbck?) {
        // 隐藏逻辑
        val activity = ActivityHolder.getInstance().topActivity as? BaseWebviewActivity
        // When the top activity is not a BaseWebviewActivity, height falls back to 0 and density
        // to 1. The page still gets a result containing height, fullWidth and density.
        val outHeightBlock = activity?.hideFlBlock() ?: 0

        val callbackMap = mutableMapOf<String?, Any?>()
        callbackMap["height"] = outHeightBlock // 结果
        callbackMap["fullWidth"] = SizeUtils.getScreenWidth(activity) // 结果
        var density: Number = 1
        if (activity != null) { activity.resources.displayMetrics.let { density = it.density } }
        callbackMap["density"] = density // 结果
        callidMappingCallbck?.success(callbackMap)
    }

    /**
     * 显示状态栏
     */
    fun showStatusBar(callidMappingCallbck: CallidMappingCallbck?) {
        // 转递需要的参数：height，fullWidth，density
        val activity = ActivityHolder.getInstance().topActivity as? BaseWebviewActivity
        // Mirrors hideStatusBar but uses showFlBlock, so the page receives the same three keys
        // after the block is shown.
        val outHeightBlock = activity?.showFlBlock() ?: 0

        val callbackMap = mutableMapOf<String?, Any?>()
        callbackMap["height"] = outHeightBlock // 结果
        callbackMap["fullWidth"] = SizeUtils.getScreenWidth(activity) // 结果
        var density: Number = 1
        if (activity != null) { activity.resources.displayMetrics.let { density = it.density } }
        callbackMap["density"] = density // 结果
        callidMappingCallbck?.success(callbackMap)
    }

    /**
     * 清空所有缓存
     */
    fun cleanAll(callidMappingCallbck: CallidMappingCallbck) { SPUtils.clearAll() }
    /**
     * 根据 key 移除缓存
     */
    fun removeByKey(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
        // This setter and the cache calls around it do not invoke the callback, and a missing key
        // is passed on as an empty string.
        var key = jsonObject.optString("key")
        SPUtils.removeByKey(key)
    }
    /**
     * 根据 key 设置缓存
     */
    fun putString(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
        var key = jsonObject.optString("key")
        var value = jsonObject.optString("value")
        SPUtils.putSPString(key, value)
    }
    /**
     * 根据 key 获取缓存
     */
    fun getString(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
        var key = jsonObject.optString("key")
        // The stored string is decoded in stages. "[1,2]" becomes a list through the array parse,
        // while "{\"a\":1}" fails as an array and becomes a map in the second step. Plain text
        // such as "abc", or the empty default for a missing key, fails both parses and is returned
        // as it is.
        var value : Any? = SPUtils.getSPString(key, "")
        try {
            value = UtilJson.toValue(JSONArray(value.toString()))
        } catch (e:Exception) {}
        try {
            if (value is String) {
                value = UtilJson.jsonToMap(JSONObject(value))
            }
        } catch (e:Exception) {}

        val response: MutableMap<String?, Any?> = LinkedHashMap()
        response["data"] = value
        callidMappingCallbck.success(response)
    }

    /**
     * 展示 toast
     */
    fun toast(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck) {
        // Empty content shows nothing, and the callback is never invoked either way.
        var content = jsonObject.optString("content")
        if (!TextUtils.isEmpty(content)) {
            UtilToast.show(InitContentProvider.application, content)
        }
    }

    /**
     * 隐藏 title
     */
    fun hideTitle(callidMappingCallbck: CallidMappingCallbck) {
        // Acts only when the callback carries a webview whose unwrapped context is a
        // BaseWebviewActivity. In any other case the call is silently ignored.
        val webview = callidMappingCallbck.webview ?: return
        // 池中的webview包在MutableContextWrapper中
        val context = (webview.context as? MutableContextWrapper)?.baseContext ?: webview.context
        if (context is BaseWebviewActivity) {
            context.hideTitle()
        }
    }

    /**
     * 展示 title
     */
    fun showTitle(callidMappingCallbck: CallidMappingCallbck) {
        // Unwraps the context the same way as hideTitle, so pooled webviews also reach their
        // hosting activity.
        val webview = callidMappingCallbck.webview ?: return
        // 池中的webview包在MutableContextWrapper中
        val context = (webview.context as? MutableContextWrapper)?.baseContext ?: webview.context
        if (context is BaseWebviewActivity) {
            context.showTitle()
        }
    }

    /**
     * An empty string gives white, and "ff0000" is parsed as "#ff0000". A named color without "#"
     * such as "red" becomes "#red", fails, and returns ERROR_COLOR_VALUE (Int.MIN_VALUE), which
     * callers can compare against.
     */
    protected fun parseColor(color: String): Int {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE
        }
        return try {
            if (!color.startsWith("#")) {
                Color.parseColor("#$color")
            } else {
                Color.parseColor(color)
            }
        } catch (e: Exception) {
            UtilLog.e("不是正确的颜色值")
            ERROR_COLOR_VALUE
        }
    }

    /**
     * 执行sql
     */
    fun exeSql(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck){
        // Needs a top activity only to open the database. Without one it reports "500" before the
        // sql text is even checked.
        val defContext = ActivityHolder.getInstance().topActivity ?: return callidMappingCallbck.error("500", "发生异常")
        var sql = jsonObject.optString("sql", "")
        var argsArray = jsonObject.optJSONArray("argsArray")
        // useQuery picks the reading path, which returns rows as a list, or the executing path,
        // which returns an empty map.
        var useQuery = jsonObject.optBoolean("useQuery", false)

        if (TextUtils.isEmpty(sql)) {
            callidMappingCallbck.error("500", "sql语句为空")
            return
        }
        val database = SqlDao.openSql(defContext) ?: return
        if (useQuery) {
            try {
                // Query arguments are bound as strings, with element i filling placeholder i+1, so
                // the array must line up with the "?" marks in the sql.
                val args = Array<String>(argsArray?.length() ?: 0) {""}
                if (argsArray != null && argsArray.length() > 0) {
                    val size = argsArray.length()
                    for (i in 0 until size) {
                        args[i] = argsArray.get(i)?.toString() ?: ""
                    }
                }
                // A null cursor is reported as "501", kept apart from "500", which means an
                // exception was thrown.
                val cursor = SqlDao.query(database, sql, args)
                if (cursor == null) {
                    callidMappingCallbck.error("501", "数据为空")
                } else {
                    val mutableList = mutableListOf<Map<String, Any?>>()
                    // 遍历 Cursor 中的数据并将其添加到 MutableList 中
                    if (cursor.moveToFirst()) {
                        do {
                            val columnMap = mutableMapOf<String, Any?>()
                            // Each row becomes a map of column name to value, chosen by SQLite
                            // storage type. A NULL field matches no branch, so that column is left
                            // out of the row's map.
                            for (columnName in cursor.columnNames) {
                                val index = cursor.getColumnIndex(columnName);
                                when (cursor.getType(index)) {
                                    FIELD_TYPE_INTEGER ->  columnMap[columnName] = cursor.getInt(index)
                                    FIELD_TYPE_FLOAT ->  columnMap[columnName] = cursor.getFloat(index)
                                    FIELD_TYPE_STRING ->  columnMap[columnName] = cursor.getString(index)
                                    FIELD_TYPE_BLOB ->  columnMap[columnName] = cursor.getBlob(index)
                                }
                            }
                            mutableList.add(columnMap)
                        } while (cursor.moveToNext())
                    }
                    cursor.close()
                    val callBackMap = mutableMapOf<String?, Any>()
                    // The page receives {"list": rows}, and a query with no matches gives an empty
                    // list rather than an error.
                    callBackMap["list"] = mutableList
                    callidMappingCallbck.success(callBackMap)
                }
            } catch (e: Exception) {
                callidMappingCallbck.error("500", "发生异常")
            }
            // The database is closed after both success and a caught exception, so each exeSql
            // call opens and closes its own handle.
            SqlDao.closeSql(database)
        } else {
            try {
                // Arguments keep their JSON types here. When there are none, the overload without
                // binding is used, so statements without placeholders run directly.
                val args = Array<Any>(argsArray?.length() ?: 0) {""}
                if (argsArray != null && argsArray.length() > 0) {
                    val size = argsArray.length()
                    for (i in 0 until size) {
                        args[i] = argsArray.get(i) ?: ""
                    }
                }
                if (args.isEmpty()) {
                    SqlDao.executeSql(database, sql)
                } else {
                    SqlDao.executeSql(database, sql, args)
                }
                callidMappingCallbck.success(emptyMap<String, Any>())
            } catch (e: Exception) {
                callidMappingCallbck.error("500", "发生异常")
            }
            SqlDao.closeSql(database)
        }
    }

    /**
     * 调用 flutter 方法
     */
    fun flutterFunc(jsonObject: JSONObject, callidMappingCallbck: CallidMappingCallbck) {
        // An empty method name is rejected with "404". Missing params are replaced by an empty
        // JSONObject, and the callback's callid is passed along to WebviewManager instead of this
        // method invoking the callback.
        var methodName = jsonObject.optString("method", "");
        if (TextUtils.isEmpty(methodName)) {
            callidMappingCallbck.error("404", "方法名不能为空")
            return
        }
        var params = jsonObject.optJSONObject("params");
        WebviewManager.invokeFlutterFunc(methodName, params ?: JSONObject(), callidMappingCallbck.callid)
    }

}

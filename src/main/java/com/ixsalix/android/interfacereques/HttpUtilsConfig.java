/*
 * Holds one set of network settings (log tag, headers, data keys, timeouts, URL resolver,
 * interceptors, proxy, SSL flag, encryption, bean bridges, code handlers and filters) behind
 * chainable setters that each return this. The OkHttpClient base and the HttpUtils instance sit in
 * static fields, so every config in the process reads and writes the same two values. clone()
 * builds a new config field by field. It gives the copy its own header map, interceptor list and
 * filter lists, while the two code-handler maps and every other object reference stay shared with
 * the source.
 */
package com.ixsalix.android.interfacereques;

import com.ixsalix.android.interfacereques.func.AESEncryptData;
import com.ixsalix.android.interfacereques.interfaces.ABaseBeanRequest;
import com.ixsalix.android.interfacereques.interfaces.ABaseBeanResponse;
import com.ixsalix.android.interfacereques.interfaces.CustomDataBody;
import com.ixsalix.android.interfacereques.interfaces.DefaultSpecialCodeHandler;
import com.ixsalix.android.interfacereques.interfaces.IEncryptData;
import com.ixsalix.android.interfacereques.interfaces.IHttpReturnCodeHandler;
import com.ixsalix.android.interfacereques.interfaces.IHttpUtilsFilter;
import com.ixsalix.android.interfacereques.interfaces.IRequestUrl;
import com.ixsalix.android.interfacereques.interfaces.ISpecialCodeHandler;
import com.ixsalix.android.interfacereques.interfaces.OnRequestLoadingListen;
import com.ixsalix.android.interfacereques.interfaces.ResponseErrorListener;
import com.ixsalix.android.interfacereques.interfaces.callback.INetStatusListener;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * HttpUtils的网络配置
 */
@SuppressWarnings("unused")
public class HttpUtilsConfig implements Cloneable {

    /**
     * Static, so replacing it through setBaseOkHttpClient changes the base client seen by every
     * config, not just one instance.
     */
    private static OkHttpClient baseOkHttpClient = new OkHttpClient();
    /**
     * One slot for the whole process: setHttpUtils on any instance overwrites it, and config() on
     * any instance returns it.
     */
    private static HttpUtils httpUtils;

    protected String tag = "HttpUtils";
    protected boolean showLog = true;
    protected Map<String, String> headers = new HashMap<>();
    protected String responseDataKey = "";
    protected String requestDataKey = "";
    /**
     * Default of 15 for all three timeouts until timeOut or a per-timeout setter changes them.
     */
    protected long connectTimeout = 15;
    protected long writeTimeout = 15;
    protected long readTimeout = 15;

    protected IRequestUrl baseRequestUrl;
    protected List<Interceptor> interceptors = new ArrayList<>();

    protected Proxy proxy;
    protected boolean isAllowProxy;
    protected boolean isIgnoreSslCer = false;
    protected OnRequestLoadingListen onRequestLoadingListen;
    protected IEncryptData iEncryptData;

    protected ABaseBeanResponse aBaseBeanResponse;
    protected ABaseBeanRequest aBaseBeanRequest;
    /**
     * Keyed by the code string, so each code holds at most one handler and a later put for the
     * same code replaces the earlier one.
     */
    protected Map<String, ISpecialCodeHandler> specialCodeHandlerMap = new HashMap<>();
    /**
     * Keyed by HTTP status number; as with the special-code map, registering a status again
     * replaces its handler.
     */
    protected Map<Integer, IHttpReturnCodeHandler> httpReturnCodeHandlerMap = new HashMap<>();
    protected List<IHttpUtilsFilter> beforeRequestFilterList = new ArrayList<>();
    protected List<IHttpUtilsFilter> afterResponseFilterList = new ArrayList<>();

    protected CustomDataBody customDataBody;
    protected INetStatusListener iNetStatusListener;
    protected ResponseErrorListener mErrorListener;

    /**
     * 批量设置基础的okhttp client，生成httputils的时候会拿这个作为设置的基础。设置后要考虑到线程安全的问题
     * @param okHttpClient baseOkhttpClient
     */
    public static void setBaseOkHttpClient(OkHttpClient okHttpClient){
        // Existing configs do not keep their own copy; anything that reads getBaseOkHttpClient
        // afterwards gets this client.
        baseOkHttpClient = okHttpClient;
    }

    public static OkHttpClient getBaseOkHttpClient(){
        return baseOkHttpClient;
    }

    /**
     * Logcat 的Tag
     * @param tag
     * @return
     */
    public HttpUtilsConfig tag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 是否显示日志
     * @param show true show false not show default is true
     * @return
     */
    public HttpUtilsConfig showLog(boolean show) {
        this.showLog = show;
        return this;
    }

    /**
     * 公共请求头,http中的header参数
     */
    public HttpUtilsConfig header(Map<String, String> map) {
        // A null or empty map is ignored and the current headers stay. A non-empty map replaces
        // the field by reference, so later header(key, value) calls write into the caller's map.
        if (map != null && !map.isEmpty()) {
            headers = map;
        }
        return this;
    }

    /**
     * 公共请求头,http中的header参数
     */
    public HttpUtilsConfig header(String key, String value) {
        // Map.put semantics: a repeated key overwrites its earlier value rather than adding a
        // second header.
        headers.put(key, value);
        return this;
    }

    /**
     * 返回数据中 用于提取返回数据的“键”
     *
     * @param responseDataKey
     * @return
     */
    public HttpUtilsConfig responseDataKey(String responseDataKey) {
        this.responseDataKey = responseDataKey;
        return this;
    }

    /**
     * 加入请求的数据 "键" ，全局的请求数据公共键key
     *
     * @param requestDataKey
     * @return
     */
    public HttpUtilsConfig requestDataKey(String requestDataKey) {
        this.requestDataKey = requestDataKey;
        return this;
    }

    /**
     * 设置错误监听
     *
     * @param errorListener
     * @return
     */
    public HttpUtilsConfig setErrorListener(ResponseErrorListener errorListener) {
        this.mErrorListener = errorListener;
        return this;
    }

    /**
     * 设置请求超时时间
     *
     * @param timeOut 超时时间 单位s
     * @return
     */
    public HttpUtilsConfig timeOut(long timeOut) {
        // Sets connect, write and read together. Calling a single-timeout setter afterwards
        // overrides just that one.
        this.connectTimeout = timeOut;
        this.writeTimeout = timeOut;
        this.readTimeout = timeOut;
        return this;
    }

    /**
     * 设置请求超时时间
     *
     * @param timeOut 超时时间 单位s
     * @return
     */
    public HttpUtilsConfig connectTimeout(long timeOut) {
        this.connectTimeout = timeOut;
        return this;
    }

    /**
     * 设置请求超时时间
     *
     * @param timeOut 超时时间 单位s
     * @return
     */
    public HttpUtilsConfig writeTimeout(long timeOut) {
        this.writeTimeout = timeOut;
        return this;
    }

    /**
     * 设置请求超时时间
     *
     * @param timeOut 超时时间 单位s
     * @return
     */
    public HttpUtilsConfig readTimeout(long timeOut) {
        this.readTimeout = timeOut;
        return this;
    }

    /**
     * 基础url的设置，通过 baseRequestUrl.getBaseRequestUrl(url)
     * 来获取最终要请求的地址
     *
     * @param baseRequestUrl 设置baseRequestUrl
     * @return
     */
    public HttpUtilsConfig baseRequestUrl(IRequestUrl baseRequestUrl) {
        this.baseRequestUrl = baseRequestUrl;
        return this;
    }

    /**
     * 获取IRequestUrl
     *
     * @return IRequestUrl the param of build method.
     */
    public IRequestUrl getBaseRequestUrl() {
        return this.baseRequestUrl;
    }

    /**
     * 添加拦截器到现有的拦截器列表中。
     *
     * @param interceptors 拦截器list  可以传null
     * @return HttpUtilsConfig
     */
    public HttpUtilsConfig addInterceptor(List<Interceptor> interceptors) {
        if (interceptors != null) {
            // Appends after any interceptors already present, keeping call order. A null list
            // leaves the current list untouched.
            this.interceptors.addAll(interceptors);
        }
        return this;
    }

    /**
     * 设置当前的拦截器列表
     *
     * @param interceptors 拦截器list 可以传null
     * @return HttpUtilsConfig
     */
    public HttpUtilsConfig setInterceptor(List<Interceptor> interceptors) {
        if (interceptors != null) {
            // Replaces the list by reference, so later changes the caller makes to that list, or
            // addInterceptor calls here, affect both.
            this.interceptors = interceptors;
        }
        return this;
    }

    /**
     * 设置代理，方便使用fiddler等工具进行调试
     *
     * @param proxy default null
     * @return HttpUtilsConfig
     */
    public HttpUtilsConfig proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    /**
     * 是否可以使用代理
     *
     * @param bool default false
     * @return
     */
    public HttpUtilsConfig isAllowProxy(boolean bool) {
        this.isAllowProxy = bool;
        return this;
    }

    /**
     * 设置基础响应结果桥类。
     *
     * @param aBaseBeanResponse base response bean
     * @return
     */
    public HttpUtilsConfig baseResponseBean(ABaseBeanResponse aBaseBeanResponse) {
        this.aBaseBeanResponse = aBaseBeanResponse;
        return this;
    }


    /**
     * 设置基础请求桥类
     *
     * @param aBaseBeanRequest
     * @return
     */
    public HttpUtilsConfig baseRequestBean(ABaseBeanRequest aBaseBeanRequest) {
        this.aBaseBeanRequest = aBaseBeanRequest;
        return this;
    }

    /**
     * 添加特殊码的处理方式
     *
     * @param returnCode
     * @param specialCodeHandler
     * @return
     */
    public HttpUtilsConfig addSpecialReturnCode(String returnCode, ISpecialCodeHandler specialCodeHandler) {
        specialCodeHandlerMap.put(returnCode, specialCodeHandler);
        return this;
    }

    /**
     * 添加特殊码的默认处理方式
     *
     * @param returnCode
     * @return
     */
    public HttpUtilsConfig addSpecialReturnCode(String returnCode) {
        // Each call creates a fresh DefaultSpecialCodeHandler, replacing any handler already
        // stored for this code.
        specialCodeHandlerMap.put(returnCode, new DefaultSpecialCodeHandler());
        return this;
    }

    /**
     * 添加http的非200的处理 比如401登录失效
     *
     * @param statecode
     * @param handler
     * @return
     */
    public HttpUtilsConfig addHttpReturnCodeHandler(int statecode, IHttpReturnCodeHandler handler) {
        httpReturnCodeHandlerMap.put(statecode, handler);
        return this;
    }

    /**
     * 自定义数据请求body。
     *
     * @param customDataBody
     * @return
     */
    public HttpUtilsConfig customDataString(CustomDataBody customDataBody) {
        this.customDataBody = customDataBody;
        return this;
    }

    /**
     * 添加请求前拦截
     *
     * @param httpUtilsFilter
     * @return
     */
    public HttpUtilsConfig addBeforeRequestFilter(IHttpUtilsFilter httpUtilsFilter) {
        // Filters run in the order added as stored in the list. The same filter added twice
        // appears twice.
        beforeRequestFilterList.add(httpUtilsFilter);
        return this;
    }

    /**
     * 添加请求后拦截
     *
     * @param httpUtilsFilter
     * @return
     */
    public HttpUtilsConfig addAfterResponseFilter(IHttpUtilsFilter httpUtilsFilter) {
        afterResponseFilterList.add(httpUtilsFilter);
        return this;
    }

    /**
     * 判断当前网络状态
     *
     * @param iNetStatusListener
     * @return
     */
    public HttpUtilsConfig addJudgeWorkStatus(INetStatusListener iNetStatusListener) {
        this.iNetStatusListener = iNetStatusListener;
        return this;
    }

    /**
     * 获取HttpUtils网络请求工具类
     *
     * @return HttpUtils
     */
    public HttpUtils config() {
        // Returns the shared static instance, which stays null until some config calls
        // setHttpUtils.
        return httpUtils;
    }

    protected HttpUtils setHttpUtils(HttpUtils httpUtils) {
        // Writes the static field, so whichever config calls this last decides what config()
        // returns on every instance.
        HttpUtilsConfig.httpUtils = httpUtils;
        return httpUtils;
    }

    /**
     * 设置请求加载loading条的监听
     */
    public HttpUtilsConfig setOnRequestLoadingListener(OnRequestLoadingListen onRequestLoadingListen) {
        this.onRequestLoadingListen = onRequestLoadingListen;
        return this;
    }

    public HttpUtilsConfig useAESEncryData(String AESKey) {
        // Shares the iEncryptData field with encryptData, so whichever of the two is called last
        // decides the encryptor.
        iEncryptData = new AESEncryptData(AESKey);
        return this;
    }

    public HttpUtilsConfig encryptData(IEncryptData iEncryptData) {
        this.iEncryptData = iEncryptData;
        return this;
    }

    /**
     * 设置忽略SSL证书
     *
     * @return
     */
    public HttpUtilsConfig ignoreSslCer() {
        // Only turns the flag on. No setter here turns it back off, and clone copies its current
        // value.
        this.isIgnoreSslCer = true;
        return this;
    }

    @Override
    protected HttpUtilsConfig clone() {
        // Built with the no-arg constructor instead of super.clone(), so each field must be copied
        // by hand below; a field added to the class but not here gets its default value in the
        // copy.
        HttpUtilsConfig cloneConfig = new HttpUtilsConfig();
        cloneConfig.setHttpUtils(httpUtils);
        cloneConfig.tag = this.tag;
        cloneConfig.showLog = this.showLog;
        // Entries go into the copy's own new map, so later header changes on the copy do not touch
        // this config's headers.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            cloneConfig.headers.put(entry.getKey(), entry.getValue());
        }
        cloneConfig.responseDataKey = this.responseDataKey;
        cloneConfig.requestDataKey = this.requestDataKey;
        cloneConfig.baseRequestUrl = this.baseRequestUrl;
        cloneConfig.connectTimeout = this.connectTimeout;
        cloneConfig.writeTimeout = this.writeTimeout;
        cloneConfig.readTimeout = this.readTimeout;
        // New list holding the same Interceptor objects, so adding or removing interceptors on one
        // config leaves the other's list alone.
        cloneConfig.interceptors.addAll(this.interceptors);

        cloneConfig.proxy = this.proxy;
        cloneConfig.isAllowProxy = this.isAllowProxy;
        cloneConfig.isIgnoreSslCer = this.isIgnoreSslCer;

        cloneConfig.onRequestLoadingListen = this.onRequestLoadingListen;
        cloneConfig.iEncryptData = this.iEncryptData;

        cloneConfig.aBaseBeanResponse = this.aBaseBeanResponse;
        cloneConfig.aBaseBeanRequest = this.aBaseBeanRequest;
        // Both handler maps are assigned by reference. addSpecialReturnCode or
        // addHttpReturnCodeHandler on the copy also changes this config, and the reverse.
        cloneConfig.specialCodeHandlerMap = this.specialCodeHandlerMap;
        cloneConfig.httpReturnCodeHandlerMap = this.httpReturnCodeHandlerMap;
        if (iNetStatusListener != null) {
            cloneConfig.addJudgeWorkStatus(iNetStatusListener);
        }
        // The filter lists, like interceptors, are copied into fresh lists that still hold the
        // same filter objects.
        cloneConfig.beforeRequestFilterList.addAll(this.beforeRequestFilterList);
        cloneConfig.afterResponseFilterList.addAll(this.afterResponseFilterList);
        cloneConfig.customDataBody = this.customDataBody;

        cloneConfig.mErrorListener = this.mErrorListener;

        return cloneConfig;
    }
}

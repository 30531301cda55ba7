/*
 * Builds and runs one HTTP request per instance on OkHttp, then turns the reply into callbacks on
 * the main thread. A caller sets it up through chained setters (config, URL, params, headers,
 * flags) and then calls post, get or postGroup. Each of these goes through beforeConnect, which
 * builds the client on first use and runs the config's filter chain, and then into postOkHttp or
 * getOkHttp, which try the cache, check the network and enqueue the call. Every outcome goes
 * through analysisReturn, which keeps grouped requests in order, and then analysisReturnHandler.
 * That method parses the reply envelope, picks success, special-code or failure, and posts the
 * matching callback. The params, headers, stored callback and parsed envelope live on the
 * instance, so rePost, reGet and reRequest send the same request again with the state it has
 * gathered so far.
 */
package com.ixsalix.android.interfacereques;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixsalix.android.interfacereques.Interceptor.LoggerInterceptor;
import com.ixsalix.android.interfacereques.cache.api.CacheManager;
import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.interfaces.ABaseBeanResponse;
import com.ixsalix.android.interfacereques.interfaces.DefaultSpecialCodeHandler;
import com.ixsalix.android.interfacereques.interfaces.IHttpReturnCodeHandler;
import com.ixsalix.android.interfacereques.interfaces.IHttpUtilsFilter;
import com.ixsalix.android.interfacereques.interfaces.ISpecialCodeHandler;
import com.ixsalix.android.interfacereques.interfaces.OnRequestLoadingListen;
import com.ixsalix.android.interfacereques.interfaces.ResponseErrorListener;
import com.ixsalix.android.interfacereques.interfaces.callback.BaseHttpCallBack;
import com.ixsalix.android.interfacereques.interfaces.callback.IAllFilterExeFinish;
import com.ixsalix.android.interfacereques.interfaces.callback.ICanExeRequest;
import com.ixsalix.android.interfacereques.utils.NetworkUtils;
import com.ixsalix.android.pk_utils.log.UtilLog;

import java.io.IOException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Instances are made only through the build factories. Each one is mutable and holds one request's
 * state from setup to callback. setHttpUtilsConfig must come before load, param or any request,
 * because those read httpUtilsConfig directly.
 */
public class HttpUtils {
    /**
     * Null when built with build(context). beforeConnect then creates it on the first request from
     * the config's timeouts, interceptors and proxy settings, and keeps it for any later
     * re-request on this instance.
     */
    private OkHttpClient httpClient;
    private Context context;
    /**
     * Every call to the callback and to onRequestFinish is posted here. Callbacks therefore run on
     * the UI thread, whichever OkHttp or worker thread produced the result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    public static final String GET = "get";
    public static final String POST = "post";
    /**
     * Only load(url, method) sets this, and only isNormal reads it to pick a URL pattern. get()
     * does not change it: it sets isGet, which is what reRequest reads.
     */
    private String method = POST;

    /**
     * Request headers gathered so far. postOkHttp and getOkHttp merge the config headers into this
     * map on every send. header() can swap in the caller's own map, and that map is then written
     * to directly.
     */
    private Map<String, String> headers = new HashMap<>();
    /**
     * The request body before it is turned into JSON. Later puts win: user params first, then
     * filter params, then base params, then addOrSetBaseBeanByKey. A key "v" given by param() and
     * also by baseParams is therefore sent with the base value.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Maps from the last filter that called toRequest. They are kept across chain positions and
     * across requests on this instance, so a chain that ends without toRequest passes whatever is
     * stored here, which is null before any filter has supplied one.
     */
    private Map<String, String> nextAddHeads, nextAddParams, nextAddBaseParams;
    /**
     * Starts each beforeConnect as {"needAuth": needAuth}. Each filter that calls next() replaces
     * it with the map it passes on, and that map is what the following matching filter receives.
     */
    private Map<String, Object> nextFilterParams;
    /**
     * Parsed reply envelope from the latest analysisReturnHandler run. The special-code runnable
     * reads it later on the main thread.
     */
    private Object baseBean = null;
    /**
     * Handed to every filter that matches the URL, through setFlag, before that filter runs.
     */
    private Object flag = null;
    private String mark = "";
    private boolean isGet = false;
    private boolean needAuth = false;
    private boolean isInspectUrl = false;
    private boolean isFormData = false;
    /**
     * Read only by getOkHttp, so it affects GET URLs only.
     */
    private boolean isAddTimeStamp = true;//是否添加时间戳
    private HttpUtilsConfig httpUtilsConfig;
    private BaseHttpCallBack httpCallback;
    /**
     * Filled only by param() when formData() was called first; param values that are not Strings
     * are left out of it.
     */
    private FormBody.Builder formdataRequestBody = new FormBody.Builder();
    /*返回值类型*/
    private int responseType = TYPE_JSON;//0:json,1:String,2:xml,3:html;

    /**
     * Any responseType other than TYPE_STRING sends the body through envelope parsing. TYPE_STRING
     * hands the cleaned body string straight to handleSuccess.
     */
    public static final int TYPE_JSON = 0;//json
    public static final int TYPE_STRING = 1;//String
    public static final int TYPE_XML = 2;//xml
    public static final int TYPE_HTML = 3;//html
    public static final int TYPE_FILE = 6;//文件

    public HttpUtils flag(Object object) {
        this.flag = object;
        return this;
    }

    /**
     * When set, tryByCache delivers a stored body before the network call. analysisReturnHandler
     * stores each non-empty network body under this key before its return code is checked.
     */
    public HttpUtils cacheKey(CacheObject cacheObject) {
        this.cacheObject = cacheObject;
        return this;
    }

    private CacheObject cacheObject;

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void mark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }


    private HttpUtils(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    private HttpUtils(Context context) {
        this.context = context;
    }

    /**
     * A HttpUtils built without a client gets one from beforeConnect on its first request.
     */
    protected static HttpUtils build(Context context) {
        return new HttpUtils(context);
    }

    /**
     * A client passed here is used as it is: the config's timeouts, interceptors and proxy
     * settings are not applied to it.
     */
    protected static HttpUtils build(Context context, OkHttpClient httpClient) {
        return new HttpUtils(context, httpClient);
    }

    /**
     * Also gives the config a link back to this instance. A null config fails here at once with a
     * NullPointerException.
     */
    public HttpUtils setHttpUtilsConfig(HttpUtilsConfig httpUtilsConfig) {
        this.httpUtilsConfig = httpUtilsConfig;
        this.httpUtilsConfig.setHttpUtils(this);
        return this;
    }

    /**
     * Replaces this instance's config with whatever clone() returns and returns it, so edits
     * affect the object this request reads. The back-link from setHttpUtilsConfig is not set again
     * for the new object.
     */
    public HttpUtilsConfig cloneHttpUtilsConfig() {
        this.httpUtilsConfig = httpUtilsConfig.clone();
        return this.httpUtilsConfig;
    }

    public HttpUtilsConfig getHttpUtilsConfig() {
        return httpUtilsConfig;
    }

    /**
     * Reuses the stored callback and all state gathered so far. Base params and config headers are
     * merged in again, and since the keys repeat they overwrite the same entries. Like post, it
     * throws when a group name is set.
     */
    public void rePost() {
        post(httpCallback);
    }

    public void reGet() {
        get(httpCallback);
    }

    /**
     * isGet is set by get() and never reset, so after one GET this instance always re-requests as
     * GET.
     */
    public void reRequest() {
        if (!isGet)
            rePost();
        else
            reGet();
    }

    /**
     * Only reaches the filters, under the "needAuth" key of the first filter's params.
     */
    public HttpUtils needAuth(boolean needAuth) {
        this.needAuth = needAuth;
        return this;
    }

    /**
     * When true, isNormal checks the URL against a pattern after the filters run, and a mismatch
     * stops the request.
     */
    public HttpUtils inspectUrl(boolean isInspectUrl) {
        this.isInspectUrl = isInspectUrl;
        return this;
    }

    /**
     * Three modes. With formData() already called, only String values are added as form fields.
     * With a config requestDataKey, say "data", the whole map is nested, so {a=1} becomes
     * {"data":{"a":1}}. Otherwise each entry goes to the top level. A null map counts as empty,
     * and in nested mode it still puts an empty map under the key. A second call in nested mode
     * replaces the nested map.
     */
    public HttpUtils param(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (isFormData) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object val = entry.getValue();
                if (val instanceof String) {
                    formdataRequestBody.add(entry.getKey(), (String) val);
                }
            }
        } else {
            if (!TextUtils.isEmpty(httpUtilsConfig.requestDataKey)) {
                addComBody(this.httpUtilsConfig.requestDataKey, params);
            } else {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    addComBody(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    /**
     * 添加特殊code的处理，使用默认的处理器
     */
    public HttpUtils addSpecialCode(String code) {
        // The map is created on first use. analysisReturnHandler merges it into the config's
        // handler map when a reply fails the success rule.
        if (null == specialCodes) this.specialCodes = new HashMap<>();
        specialCodes.put(code, new DefaultSpecialCodeHandler());
        return this;
    }

    private HttpUtils addComBody(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * Must be called before param(), which checks this flag as it adds values.
     */
    public HttpUtils formData() {
        this.isFormData = true;
        return this;
    }

    /**
     * 添加时间戳，传入false为不添加
     */
    public HttpUtils timeStamp(boolean isAddTimeStamp) {
        // Affects GET requests only; POST URLs are sent unchanged.
        this.isAddTimeStamp = isAddTimeStamp;
        return this;
    }


    /**
     * Only the exact lowercase "get" sends a GET. "GET", null or anything else posts.
     */
    public void postOrGet(final String method, final BaseHttpCallBack httpCallback) {
        if (!"get".equals(method)) {
            post(httpCallback);
        } else {
            get(httpCallback);
        }
    }

    public void post(final BaseHttpCallBack httpCallback) {
        // Grouped requests must use postGroup, because results have to wait their turn in the
        // group.
        if (!TextUtils.isEmpty(groupName)) {
            throw new RuntimeException("该请求存在请求组，应该使用postGroup");
        }
        beforeConnect(new ICanExeRequest() {
            @Override
            public void exe() {
                postOkHttp(httpCallback);
            }

            @Override
            public void error(String errorMsg) {
                HttpUtils.this.httpCallback = httpCallback;
                executeFailed("-3452", errorMsg);
            }
        });
    }

    /**
     * Uses a callback that does nothing, so the request is sent and parsed but no one sees the
     * result.
     */
    public void post() {
        post(new BaseHttpCallBack() {
            @Override
            public void onFail(String failture, String message) {

            }

            @Override
            public void onSuccess(Object returnObject) {

            }
        });
    }

    /**
     * The cache is tried before the network check and the send. A cached body is reported and the
     * network request still goes out, so one callback can get handleSuccess twice: first with
     * isCache true, then false.
     */
    private void postOkHttp(BaseHttpCallBack httpCallback) {
        this.httpCallback = httpCallback;
        tryByCache();
        // A network listener in the config takes precedence over NetworkUtils. When offline, the
        // error listener gets "-2" and onFail gets "-1".
        if (null != httpUtilsConfig.iNetStatusListener) {
            if (!httpUtilsConfig.iNetStatusListener.isConnect()) {
                errorLister(ResponseErrorListener.NETWORK_ERROR, "-2", "本地网络异常", POST);
                analysisReturn(new Exception("网络异常，请检查网络"), "-1");
                return;
            }
        } else {
            if (!NetworkUtils.isConnected(context)) {
                errorLister(ResponseErrorListener.NETWORK_ERROR, "-2", "本地网络异常", POST);
                analysisReturn(new Exception("网络异常，请检查网络"), "-1");
                return;
            }
        }
        // getParamString also merges base params into params, so it has to run before the body is
        // built. Filter params were already added in beforeConnect.
        String paramString = getParamString();
        // The logged maxRequestsPerHost is the dispatcher's value before the next line sets it to
        // 10.
        UtilLog.INSTANCE.d(this.httpUtilsConfig.tag + "-log-response"+"\nurl:"+url+",当前maxRequestsPerHost:"+httpClient.dispatcher().getMaxRequestsPerHost()+"，设置为10。\n参数为："+paramString);
        httpClient.dispatcher().setMaxRequestsPerHost(10);
        Request.Builder builder = new Request.Builder()
                .url(url);
        // Config headers are merged after the ones from header() and filters, so a name present in
        // both is sent with the config's value.
        this.headers.putAll(httpUtilsConfig.headers);
        for (Map.Entry<String, String> entry : encryptHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        // Form data is sent as it is. The JSON body goes through the config's encryptor when one
        // is set.
        if (isFormData) {
            builder.post(formdataRequestBody.build());
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    null == httpUtilsConfig.iEncryptData ? paramString : httpUtilsConfig.iEncryptData.encryptRequestBody(paramString));
            builder.post(requestBody);
        }
        // Only POST calls onPrepare; getOkHttp does not.
        if(null != httpCallback){
            httpCallback.onPrepare();
        }
        // onRequestStart runs on the calling thread, while its matching onRequestFinish is posted
        // to the main thread.
        if (null != httpUtilsConfig.onRequestLoadingListen) {
            httpUtilsConfig.onRequestLoadingListen.onRequestStart();
        }
        // OkHttp calls these methods on its own worker threads, so analysisReturn and any group
        // wait start there.
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The null or empty message check comes first, so a timeout with no message
                // reports "-2". Timeouts with a message report "-1001" and also reach the error
                // listener. Any other failure reports "-3".
                if (null == e || TextUtils.isEmpty(e.getMessage())) {
                    analysisReturn(new Exception("请求异常"), "-2");
                } else if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    errorLister(ResponseErrorListener.CONNECT_TIMEOUT, "2", "服务器响应超时", POST);
                    analysisReturn(new Exception("请求异常"), "-1001");
                } else if (e instanceof ConnectTimeoutException) {
                    //判断连接异常
                    errorLister(ResponseErrorListener.CONNECT_TIMEOUT, "2", "服务器请求超时", POST);
                    analysisReturn(new Exception("请求异常"), "-1001");
                } else {
                    analysisReturn(new Exception("请求异常"), "-3");
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                int responseCode = response.code();
                // Only 2xx bodies are decoded and parsed. If reading or decoding the body throws,
                // the error listener gets the exception's message and onFail gets "-2".
                if(responseCode >= 200 && responseCode < 300){
                    try {
                        String returnStr = decodeBody(response.body().string());
                        analysisReturn(null, returnStr);
                    } catch (Exception e) {
                        errorLister(ResponseErrorListener.OTHER_ERROR, "-2", e.getMessage(), POST);
                        analysisReturn(new Exception("请求异常close"), "-2");
                    }
                }else{
                    // Other status codes look up a config handler keyed by the numeric status. A
                    // handler that returns true has taken the reply over, so no onFail comes from
                    // here. Otherwise onFail gets the status as text, for example "500". tempBody
                    // keeps the raw, undecoded body.
                    errorLister(ResponseErrorListener.SERVER_ERROR, responseCode + "", response.message(), POST);
                    IHttpReturnCodeHandler httpReturnCodeHandler = httpUtilsConfig.httpReturnCodeHandlerMap.get(responseCode);
                    try {
                        String returnStr = response.body().string();
                        tempBody = returnStr;
                        if(null == httpReturnCodeHandler || !httpReturnCodeHandler.handlerSpecialCode(context, responseCode, getRequestHttpUtils(), returnStr)){
                            analysisReturn(new Exception("系统异常,请稍后再试"), responseCode + "");
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        analysisReturn(new Exception("系统异常,请稍后再试"), responseCode + "");
                    }
                }

            }
        });
    }
    /**
     * Last body text kept for later reading. It is set on GET success and on non-2xx replies for
     * both methods.
     */
    private String tempBody;

    public String getTempBody() {
        return tempBody;
    }

    /**
     * Merges base params into params and returns the whole map as JSON. For example, user {a=1},
     * base {a=2, t=9} and addOrSet {t=0} give {"a":2,"t":0}. Base params are used only when the
     * config has an aBaseBeanRequest.
     */
    private String getParamString() {
        if (null != httpUtilsConfig.aBaseBeanRequest) {
            Map<String, Object> baseParams = httpUtilsConfig.aBaseBeanRequest.baseParams(context);
            if (null != baseParams) {
                // The removal list skips only base-param keys; a key with the same name that
                // param() set is still sent.
                if (null != removeBaseBeanKeys && removeBaseBeanKeys.size() > 0) {
                    for (Map.Entry<String, Object> entry : baseParams.entrySet()) {
                        if (removeBaseBeanKeys.contains(entry.getKey())) {
                            continue;
                        }
                        addComBody(entry.getKey(), entry.getValue());
                    }
                } else {
                    this.params.putAll(baseParams);
                }
            }
            if (null != addOrSetBaseBeanByKey && addOrSetBaseBeanByKey.size() > 0) {
                this.params.putAll(addOrSetBaseBeanByKey);
            }
        }
        // JSONObject serializes nested maps, such as the requestDataKey map, as nested objects.
        return new JSONObject(this.params).toString();
    }

    /**
     * Gets the request ready and then calls exactly one of canExeRequest.exe or error, possibly on
     * whatever thread the last filter called back on.
     */
    private void beforeConnect(final ICanExeRequest canExeRequest) {
        // Built once per instance. Changing the config's timeouts or interceptors after the first
        // request does not change this client.
        if (null == httpClient) {
            OkHttpClient.Builder httpClientBuilder = HttpUtilsConfig.getBaseOkHttpClient().newBuilder();
            httpClientBuilder.connectTimeout(httpUtilsConfig.connectTimeout, TimeUnit.SECONDS);// 设置超时时间
            httpClientBuilder.writeTimeout(httpUtilsConfig.writeTimeout, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(httpUtilsConfig.readTimeout, TimeUnit.SECONDS).build();
            if (httpUtilsConfig.showLog) {
                // When logging is on, the logger is added ahead of the config's interceptors, so
                // it runs first.
                httpClientBuilder.addInterceptor(new LoggerInterceptor(this.httpUtilsConfig.tag + "-log-"));
            }
            List<Interceptor> interceptors = httpUtilsConfig.interceptors;
            if (null != interceptors && interceptors.size() > 0) {
                for (Interceptor interceptor : interceptors) {
                    if (null != interceptor) {
                        httpClientBuilder.addInterceptor(interceptor);
                    }
                }
            }
            // Without isAllowProxy, NO_PROXY ignores any system proxy. With it, the config's proxy
            // is used only when one is set; otherwise the base client's setting stays.
            if (httpUtilsConfig.isAllowProxy) {
                if (null != httpUtilsConfig.proxy) {
                    httpClientBuilder.proxy(httpUtilsConfig.proxy);
                }
            } else {
                httpClientBuilder.proxy(Proxy.NO_PROXY);
            }
            if (httpUtilsConfig.isIgnoreSslCer) {
                ignoreSslCer(httpClientBuilder);
            }
            httpClient = httpClientBuilder.build();
        }

        // Reset on each call, so the first filter always sees the current needAuth and never a map
        // left from an earlier chain.
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("needAuth", needAuth);
        nextFilterParams = filterParams;

        beforeRequestFilter(0, new IAllFilterExeFinish() {
            @Override
            public void onFilterExeFinish(Map<String, String> addHeads, Map<String, String> addParams, Map<String, String> addBaseParams) {
                //只有正常的才能去请求
                if (!isNormal()) {
                    // The URL check runs only after every filter has finished. A mismatch calls
                    // the config's aBaseBeanResponse and reports "NoNormalUrl" through the error
                    // path.
                    httpUtilsConfig.aBaseBeanResponse.setNoNormalUrlHandler();
                    canExeRequest.error("NoNormalUrl");

                    return;
                }
                // Filter headers overwrite earlier headers with the same name; config headers are
                // merged later still.
                if (null != addHeads && addHeads.size() > 0) {
                    headers.putAll(addHeads);
                }
                if (addParams != null && addParams.size() > 0) {
                    if (!TextUtils.isEmpty(httpUtilsConfig.requestDataKey)) {
                        // Filter params are merged into the map param() stored under requestDataKey
                        // rather than the top level; without one, an empty map is put there first.
                        Map<String, Object> dataMap = (Map<String, Object>) params.get(httpUtilsConfig.requestDataKey);
                        if (null == dataMap) {
                            dataMap = new HashMap<>();
                            params.put(httpUtilsConfig.requestDataKey, dataMap);
                        }
                        dataMap.putAll(addParams);
                        if (isFormData) {
                            UtilLog.INSTANCE.e(HttpUtils.this.httpUtilsConfig.tag + "-log-response-error form-data 不应该有httpUtilsConfig.requestDataKey ！！！");
                        }
                    } else {
                        params.putAll(addParams);
                    }
                }
                // Base params from filters always go to the top level, even when requestDataKey
                // nests the user params.
                if (null != addBaseParams && addBaseParams.size() > 0) {
                    params.putAll(addBaseParams);
                }
                canExeRequest.exe();
            }

            @Override
            public void onFilterExeError(String errorMsg) {
                canExeRequest.error(errorMsg);
            }
        });
    }

    /**
     * 忽略SSL证书：接受任何证书与主机名
     */
    private static void ignoreSslCer(OkHttpClient.Builder builder) {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    /**
     * Headers as sent: passed through the config's encryptor when one is set, leaving the kept
     * map as it is for reRequest.
     */
    private Map<String, String> encryptHeaders() {
        return null == httpUtilsConfig.iEncryptData ? headers : httpUtilsConfig.iEncryptData.encryptRequestHeader(headers);
    }

    /**
     * 解密返回的数据
     */
    private String decodeBody(String body) {
        // Applied only to 2xx bodies. Error bodies are passed on raw.
        return null == httpUtilsConfig.iEncryptData ? body : httpUtilsConfig.iEncryptData.decodeResponseBody(body);
    }

    /**
     * A cached body goes through analysisReturn with isCache true. That skips onRequestFinish and
     * writing back to the cache, but it does get parsed and reported like a network reply.
     */
    private void tryByCache() {
        //先检查缓存
        if (cacheObject != null) {
            UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + "-log-response 尝试获取缓存");
            String byCacheObject = CacheManager.get().getByCacheObject(context, this.cacheObject);
            if (!TextUtils.isEmpty(byCacheObject)) {
                UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + "-log-response 获取缓存不为空");
                analysisReturn(null, byCacheObject, true);
            } else {
                UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + "-log-response 获取缓存为空");
            }
        }
    }

    /**
     * Walks the config's filters one at a time, recursing from position 0. Filters that are null
     * or do not match the URL are skipped. A matching filter decides: next() moves to the
     * following filter with new params, toRequest() ends the chain at once with its maps, and
     * stop() reports an error. For example, with filters [A, B, C], where A does not match and B
     * calls toRequest, C never runs.
     */
    private void beforeRequestFilter(final int position, final IAllFilterExeFinish allFilterExeFinish) {

        if (httpUtilsConfig.beforeRequestFilterList.size() > position) {
            final IHttpUtilsFilter iHttpUtilsFilter = httpUtilsConfig.beforeRequestFilterList.get(position);
            if (null != iHttpUtilsFilter && iHttpUtilsFilter.matchUrl(url)) {
                iHttpUtilsFilter.setFlag(flag);
                iHttpUtilsFilter.exeFilter(new IHttpUtilsFilter.IFilterExeFinish() {
                    @Override
                    public void next(Map<String, Object> nextFilterParams) {
                        HttpUtils.this.nextFilterParams = nextFilterParams;
                        beforeRequestFilter(position + 1, allFilterExeFinish);
                    }

                    @Override
                    public void toRequest(Map<String, String> addHeads, Map<String, String> addParams, Map<String, String> addBaseParams) {
                        nextAddHeads = addHeads;
                        nextAddParams = addParams;
                        nextAddBaseParams = addBaseParams;
                        allFilterExeFinish.onFilterExeFinish(nextAddHeads, nextAddParams, nextAddBaseParams);
                    }

                    @Override
                    public void stop(String errorMsg) {
                        if (httpUtilsConfig.showLog) {
                            UtilLog.INSTANCE.e(HttpUtils.this.httpUtilsConfig.tag + " " + errorMsg);
                        }
                        allFilterExeFinish.onFilterExeError(errorMsg);
                    }
                }, nextFilterParams);
            } else {
                // Both branches here give the same result as recursing, since a position past the
                // end also finishes with the stored maps.
                if (httpUtilsConfig.beforeRequestFilterList.size() > position + 1) {
                    beforeRequestFilter(position + 1, allFilterExeFinish);
                } else {
                    allFilterExeFinish.onFilterExeFinish(nextAddHeads, nextAddParams, nextAddBaseParams);
                }
            }
        } else {
            if (httpUtilsConfig.showLog) {

            }
            allFilterExeFinish.onFilterExeFinish(nextAddHeads, nextAddParams, nextAddBaseParams);
        }
    }

    /**
     * 检查url是否异常
     */
    private boolean isNormal() {
        if (!isInspectUrl) {
            return true;
        }
        switch (method) {
            case GET:
                return url.matches("http(s)?:\\/\\/[\\w\\-]+(\\.[\\w\\-]+){0,}(:([1-9]|[1-9][0-9]{1,3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5]))?(\\/[\\w\\-]+){0,}([?]([\\w\\-]+=[\\w\\-]+&){0,}[\\w\\-]+=[\\w\\-]+)?");
            case POST:
                return url.matches("http(s)?:\\/\\/[\\w\\-]+(\\.[\\w\\-]+){0,}(:([1-9]|[1-9][0-9]{1,3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5]))?(\\/[\\w\\-]+){0,}");
            default:
                return true;
        }
    }

    /**
     * When e is null, codeOrBody carries the response body text rather than a code. When e is set,
     * it is the code passed to onFail.
     */
    private void analysisReturnHandler(final Exception e, final String codeOrBody, final boolean isCache) {
        final boolean showLog = httpUtilsConfig.showLog;
        final OnRequestLoadingListen loadingListen = httpUtilsConfig.onRequestLoadingListen;
        // Only network results finish the loading indicator, pairing it with onRequestStart.
        // Cached results do not.
        if (!isCache && null != loadingListen) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingListen.onRequestFinish();
                }
            });
        }
        // Without a callback nothing is reported, although the loading finish is already posted.
        if (null == httpCallback) {
            if (showLog) {
                UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + "-log-response 没有设置 HttpCallBack,isCache:" + isCache);
            }
            return;
        }
        // On failure codeOrBody is the code, so onFail receives for example ("-1001", "请求异常").
        if (null != e) {
            if (showLog) {
                UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + "-log-response " + e.getMessage());
            }
            executeFailed(codeOrBody, e.getMessage());
            return;
        }
        if (TextUtils.isEmpty(codeOrBody)) {
            if (showLog) {
                UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + "-log-response 返回数据为空,isCache:" + isCache);
            }
            this.errorLister(ResponseErrorListener.JSON_ERROR, "3", "返回数据为空", POST);
            executeFailed("failture", "返回数据为空");
            return;
        }

        // Removes every CR, LF and tab, including those inside JSON string values, so a value
        // "a\tb" is parsed as "ab".
        final String body = codeOrBody.replaceAll("\r|\n|\t", "");
        //保存缓存
        if (!isCache) {
            CacheManager.get().setByCacheObject(context, cacheObject, body);
        }
        // GET always lands in the else branch, because getOkHttp sets responseType to TYPE_STRING.
        if (responseType != TYPE_STRING) {
            ABaseBeanResponse aBaseBeanResponse = httpUtilsConfig.aBaseBeanResponse;
            if (aBaseBeanResponse == null) {
                if (showLog) {
                    UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + " 没有设置 HttpUtilsConfig的baseBeanResponse,isCache:" + isCache);
                }
                return;
            }
            try {
                // Parses into the config's envelope type. On a parse failure onFail("exception",
                // …) is already queued, and the null check below only stops any further handling.
                baseBean = new Gson().fromJson(body, aBaseBeanResponse.getBaseBeanType());
            } catch (Exception jsone) {
                baseBean = null;
                errorLister(ResponseErrorListener.JSON_ERROR, "3", "Json解析异常", POST);
                executeFailed("exception", jsone.getMessage());
                jsone.printStackTrace();
            }
            if (null == baseBean) {
                if (showLog) {
                    UtilLog.INSTANCE.e(this.httpUtilsConfig.tag + " 没有配置BaseBean 或 解析BaseBean出错,isCache:" + isCache);
                }
                return;
            }

            // Exceptions from the accessors are ignored, leaving empty strings. An empty code then
            // gives onFail("-100") and an onCodeError with that empty code.
            String returnCode = "";
            try {
                returnCode = aBaseBeanResponse.getReturnCode(baseBean);
            } catch (Exception e1) {
            }
            String returnErrorMsg = "";
            try {
                returnErrorMsg = aBaseBeanResponse.getReturnErrorMsg(baseBean);
            } catch (Exception e1) {
            }
            if (TextUtils.isEmpty(returnCode)) {
                errorLister(ResponseErrorListener.JSON_ERROR, "3", "系统异常,请稍后再试", POST);
                executeFailed("-100", "系统异常,请稍后再试");
                errorCodeLister(returnCode,returnErrorMsg);
                return;
            }
            // The config's rule decides success. The data is then taken, in this order of
            // preference, from customDataBody, from the whole body, or from the responseDataKey
            // field. For example, with key "data", {"code":"0","data":{"id":1}} parses {"id":1}
            // into the callback's type, while a missing or empty "data" gives handleSuccess(null).
            if (aBaseBeanResponse.setCustomSuccessRule(baseBean)) {
                try {
                    if (null != httpUtilsConfig.customDataBody) {
                        executeResolve(new Gson().fromJson(httpUtilsConfig.customDataBody.getDataString(body), httpCallback.getGenericityType()), isCache);
                    } else {
                        if (TextUtils.isEmpty(httpUtilsConfig.responseDataKey)) {
                            executeResolve(new Gson().fromJson(body, httpCallback.getGenericityType()), isCache);
                        } else {
                            JSONObject jsonObject = new JSONObject(body);
                            if (TextUtils.isEmpty(jsonObject.optString(httpUtilsConfig.responseDataKey))) {
                                executeResolve(null, isCache);
                            } else {
                                executeResolve(new Gson().fromJson(jsonObject.getString(httpUtilsConfig.responseDataKey), httpCallback.getGenericityType()), isCache);
                            }
                        }
                    }
                } catch (Exception jsone) {
                    errorLister(ResponseErrorListener.JSON_ERROR, "3", "Json解析异常", POST);
                    executeFailed("exception", jsone.getMessage());
                }
            } else {
                // putAll writes this instance's codes into the config's own map, so they stay
                // registered for every request that shares this config.
                Map<String, ISpecialCodeHandler> specialCodeHandlerMap = httpUtilsConfig.specialCodeHandlerMap;
                if (null != specialCodes && !specialCodes.isEmpty()) {
                    specialCodeHandlerMap.putAll(specialCodes);
                }
                // The first key equal to returnCode wins, and return skips the generic onFail
                // below. The handler runs on the main thread. If it returns true, the
                // three-argument onFail follows, carrying data parsed from responseDataKey when
                // that field is present. If it returns false, no onFail comes from here.
                // onCodeError is called in both cases.
                for (final Map.Entry<String, ISpecialCodeHandler> entry : specialCodeHandlerMap.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equals(returnCode)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String returnErrorMsg = "";
                                try {
                                    returnErrorMsg = httpUtilsConfig.aBaseBeanResponse.getReturnErrorMsg(baseBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    returnErrorMsg = "";
                                }
                                if (null != entry.getValue()) {
                                    if (entry.getValue().handlerSpecialCode(context, getRequestHttpUtils(), body)) {
                                        if (TextUtils.isEmpty(httpUtilsConfig.responseDataKey)) {
                                            executeFailed(entry.getKey(), returnErrorMsg, null);
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(body);
                                                String tempDataStr = jsonObject.optString(httpUtilsConfig.responseDataKey);
                                                if (TextUtils.isEmpty(tempDataStr)) {
                                                    executeFailed(entry.getKey(), returnErrorMsg, null);
                                                } else {
                                                    executeFailed(entry.getKey(), returnErrorMsg, new Gson().fromJson(tempDataStr, httpCallback.getGenericityType()));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                errorLister(ResponseErrorListener.JSON_ERROR, "3", "Json解析异常", POST);
                                                executeFailed("exception", e.getMessage(), null);
                                            }
                                        }
                                    }
                                }
                                errorCodeLister(entry.getKey(),returnErrorMsg);
                            }
                        });
                        return;
                    }
                }

                // No special code matched: the reply's own code and message go to onFail and then
                // to the code listener.
                executeFailed(returnCode, returnErrorMsg);
                errorCodeLister(returnCode,returnErrorMsg);
            }
        } else {
            // The cleaned body string itself is the success value.
            executeResolve(body, isCache);
        }


    }

    /**
     * Set by addOrder. The name picks the group in HttpUtilsManage and order is this request's
     * place in it.
     */
    private String groupName;
    private int order;
    private boolean addGroupSuccess = true;

    /**
     * The result of registering is kept, and postGroup quietly does nothing when it was false. An
     * empty name throws at once.
     */
    public HttpUtils addOrder(String groupName, int order) {
        if (TextUtils.isEmpty(groupName)) {
            throw new RuntimeException("组名不能为空！");
        }
        this.groupName = groupName;
        this.order = order;
        addGroupSuccess = HttpUtilsManage.addGroup(groupName, order);
        return this;
    }

    private List<String> removeBaseBeanKeys;

    /**
     * Closes the group to new members. postGroup refuses to run until this has been called for its
     * group.
     */
    public HttpUtils sealGroup() {
        if (!TextUtils.isEmpty(groupName)) {
            HttpUtilsManage.stopAddRequest(groupName);
        }
        return this;
    }

    private void analysisReturn(final Exception e, final String codeOrBody) {
        analysisReturn(e, codeOrBody, false);
    }

    /**
     * Grouped requests deliver their results in their order within the group. A thread whose turn
     * has not come blocks on HttpUtilsManage, the lock of every group, until an earlier member
     * finishes; on the UI thread that wait moves to one of the client's worker threads. Without a
     * group, the result is handled at once on the calling thread.
     */
    private void analysisReturn(final Exception e, final String codeOrBody, final boolean isCache) {
        if (TextUtils.isEmpty(groupName)) {
            analysisReturnHandler(e, codeOrBody, isCache);
        } else {
            if (HttpUtilsManage.canCallBack(groupName, order)) {
                analysisReturnHandler(e, codeOrBody, isCache);
                // notifyAll is called while the lock is still held, so woken members recheck their
                // turn only after removeByOrder and tryRemove have run.
                synchronized (HttpUtilsManage.class) {
                    HttpUtilsManage.class.notifyAll();
                    HttpUtilsManage.removeByOrder(groupName, order);
                    HttpUtilsManage.tryRemove(groupName);
                }
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                // Waiting on the UI thread would freeze it, so the same call is run again on a
                // dispatcher thread, and that thread blocks there instead.
                httpClient.dispatcher().executorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        analysisReturn(e, codeOrBody, isCache);
                    }
                });
            } else {
                synchronized (HttpUtilsManage.class) {
                    waitTread(e, codeOrBody, isCache);
                }
            }
        }
    }

    /**
     * Must be called while holding the HttpUtilsManage lock, as wait requires. The turn is checked
     * before each wait and again on each wake-up, and it waits again if it is still not this
     * order. An interrupt ends the wait, and the result is then never handled.
     */
    private void waitTread(final Exception e, final String codeOrBody, boolean isCache) {
        try {
            if (!HttpUtilsManage.canCallBack(groupName, order))
                HttpUtilsManage.class.wait();//一直等待
            if (HttpUtilsManage.canCallBack(groupName, order)) {
                analysisReturnHandler(e, codeOrBody, isCache);
                HttpUtilsManage.class.notifyAll();
                HttpUtilsManage.removeByOrder(groupName, order);
                HttpUtilsManage.tryRemove(groupName);
            } else {
                waitTread(e, codeOrBody, isCache);
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Applied only when the config has an aBaseBeanRequest, and after base params, so its entries
     * win over both base and user params with the same key.
     */
    private Map<String, Object> addOrSetBaseBeanByKey;

    public HttpUtils addOrSetBaseBeanByKey(Map<String, Object> addBaseBeanByKey) {
        this.addOrSetBaseBeanByKey = addBaseBeanByKey;
        return this;
    }

    public HttpUtils removeBaseBeanByKeys(List<String> removeByKey) {
        this.removeBaseBeanKeys = removeByKey;
        return this;
    }

    /**
     * Runs only for a group that is registered and sealed. Any later failure still waits for this
     * request's turn in the group, as analysisReturn describes.
     */
    public void postGroup(final BaseHttpCallBack httpCallback) {
        if (!addGroupSuccess) {
            return;
        }
        if (TextUtils.isEmpty(groupName)) {
            throw new RuntimeException("该请求不存在请求组" + groupName + "，应该使用post");
        }
        if (HttpUtilsManage.canAddRequest(groupName)) {
            throw new RuntimeException("该请求组" + groupName + "在调用 sealGroup封闭之前，无法进行请求。");
        }
        beforeConnect(new ICanExeRequest() {
            @Override
            public void exe() {
                postOkHttp(httpCallback);
            }

            @Override
            public void error(String errorMsg) {
                // Like a failed response, the filter error waits for this order's turn, reaches
                // onFail as "-3452" and then passes the turn on.
                HttpUtils.this.httpCallback = httpCallback;
                analysisReturn(new Exception(errorMsg), "-3452");
            }
        });
    }

    /**
     * Reports transport, server and parse errors to the config's listener, if there is one. The
     * method argument is passed through as given.
     */
    public void errorLister(int type, String errorCode, String errorMsg, String method) {
        if (null != this.httpUtilsConfig.mErrorListener)
            this.httpUtilsConfig.mErrorListener.onError(this.url, type, errorCode, errorMsg, method);
    }

    /**
     * Reports a reply's return code and message to the config's listener, if there is one.
     */
    public void errorCodeLister(String errorCode, String errorMsg) {
        if (null != this.httpUtilsConfig.mErrorListener)
            this.httpUtilsConfig.mErrorListener.onCodeError(this.url, errorCode, errorMsg);
    }

    /**
     * httpCallback is read when the runnable runs on the main thread, so it must already be set by
     * then; the error paths set it before calling this.
     */
    public void executeFailed(final String errorCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                httpCallback.onFail(errorCode, message);
            }
        });
    }

    private Map<String, ISpecialCodeHandler> specialCodes;

    /**
     * Used only for special codes, so the handler's reply data, or null, can reach onFail.
     */
    private void executeFailed(final String errorCode, final String message, final Object object) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                httpCallback.onFail(errorCode, message, object);
            }
        });
    }

    /**
     * isCache lets the callback tell the early cached delivery apart from the later network one.
     */
    private void executeResolve(final Object t, final boolean isCache) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                httpCallback.handleSuccess(t, isCache);
            }
        });
    }

    /**
     * Unlike post, there is no group check here, and the isGet flag it sets stays on for
     * reRequest.
     */
    public void get(final BaseHttpCallBack httpCallback) {
        isGet = true;
        beforeConnect(new ICanExeRequest() {
            @Override
            public void exe() {
                getOkHttp(httpCallback);
            }

            @Override
            public void error(String errorMsg) {
                // As in post, the filter error reaches onFail as "-3452".
                HttpUtils.this.httpCallback = httpCallback;
                executeFailed("-3452", errorMsg);
            }
        });
    }

    /**
     * 添加时间戳
     */
    private String addTimeStamp(String url) {
        // For example, "a?b=1" becomes "a?b=1&timestamp=<millis>", and "a" becomes
        // "a?timestamp=<millis>".
        if (url.contains("?")) {
            url += "&timestamp=" + System.currentTimeMillis();
        } else {
            url += "?timestamp=" + System.currentTimeMillis();
        }
        return url;
    }

    /**
     * Forces TYPE_STRING, which overrides any earlier responseType(), so GET replies always reach
     * handleSuccess as the raw string. No body is sent.
     */
    private void getOkHttp(BaseHttpCallBack httpCallback) {
        this.httpCallback = httpCallback;
        this.responseType = TYPE_STRING;
        tryByCache();
        if (null != this.httpUtilsConfig.iNetStatusListener) {
            if (!this.httpUtilsConfig.iNetStatusListener.isConnect()) {
                errorLister(ResponseErrorListener.NETWORK_ERROR, "-2", "本地网络异常", GET);
                analysisReturn(new Exception("网络异常，请检查网络"), "-1");
                return;
            }
        } else {
            if (!NetworkUtils.isConnected(context)) {
                errorLister(ResponseErrorListener.NETWORK_ERROR, "-2", "本地网络异常", GET);
                analysisReturn(new Exception("网络异常，请检查网络"), "-1");
                return;
            }
        }
        Request.Builder builder = new Request.Builder();
        String requestUrl = url;
        // Only the sent URL gets the timestamp. The url field is left unchanged, so a reGet does
        // not stack timestamps.
        if (isAddTimeStamp) {
            requestUrl = addTimeStamp(url);
        }
        builder.url(requestUrl);
        this.headers.putAll(this.httpUtilsConfig.headers);
        for (Map.Entry<String, String> entry : encryptHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        final Request okRequest = builder.build();
        if (null != httpUtilsConfig.onRequestLoadingListen) {
            httpUtilsConfig.onRequestLoadingListen.onRequestStart();
        }
        httpClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null == e || TextUtils.isEmpty(e.getMessage())) {
                    analysisReturn(new Exception("请求异常"), "-2");
                } else if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    errorLister(ResponseErrorListener.CONNECT_TIMEOUT, "2", "服务器响应超时", GET);
                    analysisReturn(new Exception("请求异常"), "-1001");
                } else if (e instanceof ConnectTimeoutException) {
                    //判断连接异常
                    errorLister(ResponseErrorListener.CONNECT_TIMEOUT, "2", "服务器请求超时", GET);
                    analysisReturn(new Exception("请求异常"), "-1001");
                } else {
                    //此处应该为网络错误异常，常见为socke异常，无网络或者DNS解析失败等
                    analysisReturn(new Exception("请求异常"), "-3");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                int responseCode = response.code();
                // Unlike POST, a 2xx GET also keeps the decoded body in tempBody.
                if(responseCode >= 200 && responseCode < 300){
                    try {
                        String returnStr = decodeBody(response.body().string());
                        response.headers();

                        tempBody = returnStr;
                        analysisReturn(null, returnStr);
                    } catch (Exception e) {
                        errorLister(ResponseErrorListener.OTHER_ERROR, "-1", e.getMessage(), GET);
                        analysisReturn(new Exception("请求异常close"), "-2");
                    }
                }else{
                    errorLister(ResponseErrorListener.SERVER_ERROR, responseCode + "", response.message(), GET);
                    try {
                        IHttpReturnCodeHandler httpReturnCodeHandler = httpUtilsConfig.httpReturnCodeHandlerMap.get(responseCode);
                        String returnStr = response.body().string();
                        tempBody = returnStr;
                        if(null == httpReturnCodeHandler || !httpReturnCodeHandler.handlerSpecialCode(context, responseCode, getRequestHttpUtils(), returnStr)) {
                            analysisReturn(new Exception("系统异常,请稍后再试"), responseCode + "");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        analysisReturn(new Exception("系统异常,请稍后再试"), responseCode + "");
                    }
                }
            }
        });
    }

    public HttpUtils load(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            this.url = url;
        } else {
            this.url = this.httpUtilsConfig.baseRequestUrl.getBaseRequestUrl(url);
        }
        return this;
    }

    /**
     * An empty relative URL leaves the current url unchanged. The method is taken only when it
     * equals "get" or "post" exactly; any other value leaves method as it was.
     */
    public HttpUtils load(String url, String method) {

        if (url.startsWith("http://") || url.startsWith("https://")) {
            this.url = url;
        } else {
            if (!TextUtils.isEmpty(url)) {
                this.url = this.httpUtilsConfig.baseRequestUrl.getBaseRequestUrl(url);
            }
        }
        switch (method) {
            case GET:
                this.method = GET;
                break;
            case POST:
                this.method = POST;
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * A null or empty map keeps the current headers. Otherwise the caller's own map becomes the
     * header store, and later putAll calls write into it.
     */
    public HttpUtils header(Map<String, String> headers) {
        if (null != headers && !headers.isEmpty())
            this.headers = headers;
        return this;
    }

    public HttpUtils responseType(int type) {
        this.responseType = type;
        return this;
    }

    /**
     * Lets code inside the anonymous callbacks pass this instance to reply handlers, which may
     * call reRequest on it.
     */
    public HttpUtils getRequestHttpUtils() {
        return this;
    }
}

/*
 * Logs each HTTP exchange at debug level through UtilLog. It sends one message before the call,
 * with the method, URL, every header and any request body, and one after the chain returns, with
 * the URL, status code and a peeked copy of the response body. The chain's response is returned
 * unchanged.
 */
package com.ixsalix.android.interfacereques.Interceptor;

import com.ixsalix.android.pk_utils.log.UtilLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 请求日志：打印请求（方法、url、header、body）与响应（code、body）
 */
public class LoggerInterceptor implements Interceptor {
    /**
     * Response bodies are peeked up to this size, so HttpUtils can still read the whole body.
     */
    private static final long MAX_PEEK = 1024 * 1024;
    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder log = new StringBuilder(tag).append("request\n").append(request.method()).append(" ").append(request.url());
        for (Map.Entry<String, List<String>> header : request.headers().toMultimap().entrySet()) {
            log.append("\n").append(header.getKey()).append(": ").append(header.getValue());
        }
        if (null != request.body()) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            // The request body is copied into a fresh buffer and read as UTF-8, so any body is
            // logged as text.
            log.append("\nbody:").append(buffer.readUtf8());
        }
        UtilLog.INSTANCE.d(log.toString());

        Response response = chain.proceed(request);
        // peekBody copies up to MAX_PEEK bytes without consuming the response, so the caller can
        // still read the full body. A longer body appears cut off in the log only.
        UtilLog.INSTANCE.d(tag + "response\nurl:" + request.url() + "\ncode:" + response.code()
                + "\nbody:" + response.peekBody(MAX_PEEK).string());
        return response;
    }
}

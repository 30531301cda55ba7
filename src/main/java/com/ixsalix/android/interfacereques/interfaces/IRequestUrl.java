package com.ixsalix.android.interfacereques.interfaces;

/**
 * 当需要多服务器进行请求，则使用。
 */
public interface IRequestUrl {
    /**
     * 获取当前的basicUrl
     * @param requestUrl 用于创造多变的条件。比如多服务器需求，根据该标识位
     * @return baseUrl
     */
    String getBaseRequestUrl(String requestUrl);
}

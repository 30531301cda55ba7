package com.ixsalix.android.interfacereques.interfaces;

import android.content.Context;

import com.ixsalix.android.interfacereques.HttpUtils;

/**
 * 针对处理网络请求中，特殊情况的处理。（一般为后台返回错误className）
 */
public interface ISpecialCodeHandler {
    /**
     * 获取需要处理的handler，默认为null。 则不设置。
     * @param context
     * @param request
     * @param response
     * @return  为true的话，则需进行处理success，或者回调onError。如是false,则根据其处理不处理后续的内容
     */
    boolean handlerSpecialCode(Context context, HttpUtils request, String response);
}

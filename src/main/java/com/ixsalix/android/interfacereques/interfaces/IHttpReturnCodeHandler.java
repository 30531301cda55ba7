package com.ixsalix.android.interfacereques.interfaces;

import android.content.Context;

import com.ixsalix.android.interfacereques.HttpUtils;

/**
 * 针对处理网络请求中，特殊情况的处理。（一般为后台返回错误className）
 * 根据returnCode进行各情况的处理。
 *处理完后根据类型,决策影响。在处理中将直接处理onError等
 * 如need is true则以当前的操作为准，false则以后续为准
 */
public interface IHttpReturnCodeHandler {
    /**
     *
     * @param context
     * @param returnCode
     * @param request
     * @param response
     * @return  为true的话，则需进行处理success，或者回调onError。如是false,则根据其处理不处理后续的内容
     */
    boolean handlerSpecialCode(Context context, int returnCode, HttpUtils request, String response);
}

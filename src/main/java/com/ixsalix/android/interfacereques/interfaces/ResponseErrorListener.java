/*
 * An error callback for requests. The int constants are error types passed to onError, and
 * onCodeError carries a separate code and message.
 */
package com.ixsalix.android.interfacereques.interfaces;

/**
 * 网络返回错误的回调。其中OTHER_ERROR包含请求失败和特殊处理后的判定失败。
 *
 */
public interface ResponseErrorListener {
    //错误码待定（可能有三方错误）
    int OTHER_ERROR=-1;
    int NETWORK_ERROR=-2;
    int SERVER_ERROR =1;
    int CONNECT_TIMEOUT=2;
    int JSON_ERROR =3;
    int VERTIFY_ERROR =4;
    int SAFEVERTIFY_CANCEL =5;
    /**
     * The type argument is meant to be one of the constants above, alongside the error code and
     * message strings.
     */
    void onError(String requestUrl, int type, String errorCode, String errorMsg, String method);
    //获取当前验证错误的处理方式.固定验证错误字段码错误时，处理对应方式后再进行onError回调

    /**
     *
     * @param requestUrl
     * @param errorCode
     * @param errorMsg 对应后台的errorMsg字段
     */
    void onCodeError(String requestUrl,String errorCode,String errorMsg);
}

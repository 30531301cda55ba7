package com.ixsalix.android.interfacereques.interfaces;

import java.util.Map;

/**
 * 加解密请求
 */
public interface IEncryptData {
    /**
     * 加密body的数据
     * @param originalJson
     * @return 加密的数据
     */
    String encryptRequestBody(String originalJson);

    /**
     * 加密header的数据
     * @param originalHeader
     * @return header的数据
     */
    Map<String, String> encryptRequestHeader(Map<String, String> originalHeader);

    /**
     * 解密body的数据
     * @param orignalData
     * @return 解密后的原数据
     */
    String decodeResponseBody(String orignalData);

    /**
     * 解密header的数据
     * @param orignalData
     * @return 解密后的数据
     */
    @Deprecated
    Map<String, String> decodeResponseHeader(Map<String, String> orignalData);


}

package com.ixsalix.android.interfacereques.func;

import com.ixsalix.android.interfacereques.interfaces.IEncryptData;

import java.util.Map;

/**
 * Holds the key passed at construction.
 */
public class AESEncryptData implements IEncryptData {
    private String aesKEY;
    public AESEncryptData(String aesKEY){
        this.aesKEY=aesKEY;
    }
    /**
     * 加密body的数据
     *
     * @param originalJson
     * @return 加密的数据
     */
    @Override
    public String encryptRequestBody(String originalJson) {
        return null;
    }

    /**
     * 加密header的数据
     *
     * @param originalHeader
     * @return header的数据
     */
    @Override
    public Map<String, String> encryptRequestHeader(Map<String, String> originalHeader) {
        // Headers are returned as the same map, unchanged.
        return originalHeader;
    }

    /**
     * 解密body的数据
     *
     * @param orignalData
     * @return 解密后的原数据
     */
    @Override
    public String decodeResponseBody(String orignalData) {
        return null;
    }

    /**
     * 解密header的数据
     *
     * @param orignalData
     * @return 解密后的数据
     */
    @Deprecated
    @Override
    public Map<String, String> decodeResponseHeader(Map<String, String> orignalData) {
        // Deprecated like the interface method, and returns the given map unchanged.
        return orignalData;
    }

}

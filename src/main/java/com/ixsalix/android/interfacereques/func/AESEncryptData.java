package com.ixsalix.android.interfacereques.func;

import android.util.Base64;

import com.ixsalix.android.interfacereques.interfaces.IEncryptData;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of the key passed at construction (16, 24 or 32 bytes);
 * bodies travel as Base64 text.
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
        return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, originalJson.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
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
        return new String(aes(Cipher.DECRYPT_MODE, Base64.decode(orignalData, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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

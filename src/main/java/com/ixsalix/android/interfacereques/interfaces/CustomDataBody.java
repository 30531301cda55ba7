package com.ixsalix.android.interfacereques.interfaces;

/**
 * Implementations take the JSON string and return the body text to send instead.
 */
public interface CustomDataBody {
    /**
     * 自定义数据内容，一般用于个性化数据内容需求，不同于一般json形式，但不适用于下载上传
     * @param jsonDataString json格式数据
     * @return 自定义格式数据
     */
    String getDataString(String jsonDataString);
}

/*
 * Abstract base that registers a config under its tag on first construction, asking the subclass
 * for it through setHttpUtilsConfig, then serves HttpUtils for that tag.
 */
package com.ixsalix.android.interfacereques;

import android.content.Context;

/**
 * HttpUtils 接口化类。首次创建时按tag注册子类提供的配置。
 */
public abstract class IHttpUtils {

    private IHttpUtils(){}
    public IHttpUtils(Context context, String httpUtilsTag) {
        this.httpUtilsTag = httpUtilsTag;
        // The hook runs from this constructor, before the subclass's own field initialisers. A tag
        // already registered skips it, so only the first instance per tag supplies the config.
        if (HttpUtilsManage.getHttpUtilsConfig(httpUtilsTag) == null)
            HttpUtilsManage.addHttpUtilsConfig(httpUtilsTag, setHttpUtilsConfig(context));
    }

    private String httpUtilsTag = "";

    public HttpUtils get(Context context) {
        return HttpUtilsManage.get(context, httpUtilsTag);
    }

    public abstract HttpUtilsConfig setHttpUtilsConfig(Context context);
}

/*
 * Public entry point of the cache: each call picks a backend through BaseCacheStorage.get using a
 * storage mode, usually the CacheObject's own, and delegates to it. A write packs the key, the
 * version, the value and the absolute expiry moment from the CacheObject's Expiry into a
 * CacheBean. A read fetches that bean and returns its value only when it is unexpired and its
 * version matches. Expiry is stored and checked on the same ExpiryTimeUnit.getBeijinTime clock.
 */
package com.ixsalix.android.interfacereques.cache.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.cache.api.entities.enums.CacheStorageMode;
import com.ixsalix.android.interfacereques.cache.api.entities.enums.ExpiryTimeUnit;
import com.ixsalix.android.interfacereques.cache.cachestorage.base.BaseCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean.CacheBean;
import com.ixsalix.android.pk_utils.log.UtilLog;

/**
 * 缓存文件管理（外部开放）
 */
public class CacheManager {

    /**
     * Created lazily; volatile so the double-checked locking in get hands other threads a fully
     * built instance.
     */
    private static volatile CacheManager instance;


    private CacheManager() {
    }

    public static final CacheManager get() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a missing, expired or version-mismatched entry. An expiry of -1 means
     * permanent, so only the version check applies: a bean saved with version "APP" is rejected
     * when read through a CacheObject built with version "2". cacheObject must not be null here,
     * unlike in the other methods.
     */
    public String getByCacheObject(Context context, CacheObject cacheObject) {
        CacheBean cacheBean = BaseCacheStorage.get(cacheObject.getCacheStorageMode()).getCache(context, cacheObject);

        if (cacheBean == null) {//无缓存
            return null;
        }

        //对比过期时间
        if (cacheBean.getExpiryTime() != -1 && (ExpiryTimeUnit.getBeijinTime() > cacheBean.getExpiryTime())) {
            //到这里表明已经过期了
            UtilLog.INSTANCE.e("-log-response 过期了" + ExpiryTimeUnit.getBeijinTime() + ">" + cacheBean.getExpiryTime());

            return null;
        }

        //对比版本
        if (TextUtils.isEmpty(cacheBean.getVersion()) || !cacheBean.getVersion().equals(cacheObject.getVersion())) {
            return null;
        }

        return cacheBean.getValue();
    }

    /**
     * Returns false only for a null cacheObject and true otherwise, since saveCache returns
     * nothing to check.
     */
    public boolean setByCacheObject(Context context, CacheObject cacheObject, String value) {
        if (cacheObject == null) {
            return false;
        }
        BaseCacheStorage baseCacheStorage = BaseCacheStorage.get(cacheObject.getCacheStorageMode());

        CacheBean cacheBean = new CacheBean();
        cacheBean.setExpiryTime(cacheObject.getExpiry().when());
        cacheBean.setKey(cacheObject.getKey());
        cacheBean.setVersion(cacheObject.getVersion());
        cacheBean.setValue(value);
        baseCacheStorage.saveCache(context, cacheBean);

        return true;
    }

    public void remove(Context context, CacheObject cacheObject) {
        if (cacheObject == null) {
            return;
        }
        BaseCacheStorage baseCacheStorage = BaseCacheStorage.get(cacheObject.getCacheStorageMode());

        baseCacheStorage.remove(context, cacheObject.getKey());
    }

    /**
     * 清理缓存文件
     */
    public void clearCache(Context context, CacheStorageMode cacheStorageMode) {
        if (cacheStorageMode == null) {
            return;
        }
        BaseCacheStorage baseCacheStorage = BaseCacheStorage.get(cacheStorageMode);

        baseCacheStorage.clear(context);
    }

}

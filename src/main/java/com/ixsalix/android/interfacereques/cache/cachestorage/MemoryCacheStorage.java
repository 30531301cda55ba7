/*
 * Keeps CacheBeans in a HashMap held by this instance and keyed by cache key; Context is unused,
 * and entries last only as long as this object.
 */
package com.ixsalix.android.interfacereques.cache.cachestorage;

import android.content.Context;

import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.cache.cachestorage.base.BaseCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean.CacheBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存方式
 */
public class MemoryCacheStorage extends BaseCacheStorage {

    /**
     * Saving an existing key replaces the earlier bean. Expired beans stay until removed or
     * cleared, because expiry is checked only in CacheManager.
     */
    private Map<String, CacheBean> cacheStorageMap = new HashMap<>();

    @Override
    public void saveCache(Context context, CacheBean cacheBean) {
        cacheStorageMap.put(cacheBean.getKey(), cacheBean);
    }

    @Override
    public CacheBean getCache(Context context, CacheObject cacheObject) {
        return cacheStorageMap.get(cacheObject.getKey());
    }

    @Override
    public void remove(Context context, String key) {
        cacheStorageMap.remove(key);
    }

    @Override
    public void clear(Context context) {
        cacheStorageMap.clear();
    }
}

/*
 * File-backed storage whose methods do nothing: saves are dropped, and getCache returns null, so
 * CacheManager reports every FILE lookup as a miss.
 */
package com.ixsalix.android.interfacereques.cache.cachestorage;

import android.content.Context;

import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.cache.cachestorage.base.BaseCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean.CacheBean;

/**
 * file文件方式（暂未实现）
 */
public class FileCacheStorage extends BaseCacheStorage {
    @Override
    public void saveCache(Context context, CacheBean cacheBean) {

    }

    /**
     * CacheManager.getByCacheObject reads this null as no cache.
     */
    @Override
    public CacheBean getCache(Context context, CacheObject cacheObject) {
        return null;
    }

    @Override
    public void remove(Context context, String key) {

    }

    @Override
    public void clear(Context context) {

    }
}

/*
 * Stores entries through a CacheDao obtained from the Context on every call, mapping save, read,
 * remove and clear onto its insertOrUpdate, queryCache, remove and clear.
 */
package com.ixsalix.android.interfacereques.cache.cachestorage;

import android.content.Context;

import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.cache.cachestorage.base.BaseCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean.CacheBean;
import com.ixsalix.android.interfacereques.cache.cachestorage.impl.sql.CacheDao;

/**
 * sql数据存储
 */
public class SqlCacheStorage extends BaseCacheStorage {
    /**
     * The key is passed separately from the bean that also carries it; CacheManager sets the
     * bean's key from the same CacheObject key.
     */
    @Override
    public void saveCache(Context context, CacheBean cacheBean) {
        CacheDao.get(context).insertOrUpdate(cacheBean.getKey(), cacheBean);
    }

    /**
     * Looks up by key only; CacheManager compares expiry and version afterwards.
     */
    @Override
    public CacheBean getCache(Context context, CacheObject cacheObject) {
        return CacheDao.get(context).queryCache(cacheObject.getKey());
    }

    @Override
    public void remove(Context context, String key) {
        CacheDao.get(context).remove(key);
    }

    @Override
    public void clear(Context context) {
        CacheDao.get(context).clear();
    }
}

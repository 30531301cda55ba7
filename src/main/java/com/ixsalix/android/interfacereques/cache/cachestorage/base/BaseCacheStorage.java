package com.ixsalix.android.interfacereques.cache.cachestorage.base;

import android.content.Context;

import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.cache.api.entities.enums.CacheStorageMode;
import com.ixsalix.android.interfacereques.cache.cachestorage.FileCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.MemoryCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.SqlCacheStorage;
import com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean.CacheBean;

public abstract class BaseCacheStorage {
    /**
     * 获取缓存
     * @param context
     * @param cacheObj
     * @return
     */
    public abstract CacheBean getCache(Context context, CacheObject cacheObj);

    /**
     * 保存缓存
     * @param context
     * @param cache
     */
    public abstract void saveCache(Context context,CacheBean cache);

    /**
     * 清除缓存
     * @param context
     */
    public abstract void clear(Context context);

    /**
     * 移出缓存
     * @param context
     * @param Key
     */
    public abstract void remove(Context context,String Key);



    /**
     * Only one storage is held at a time, whichever mode was last requested. Set and read only
     * under get's lock.
     */
    private static volatile BaseCacheStorage baseCacheStorage;

    /**
     * Returns the shared storage for the mode and replaces it when the held one is another type,
     * so alternating FILE and MEMORY builds a new object on each switch. Synchronized, so the
     * storage returned is the one just checked. A null mode throws NullPointerException at the
     * switch.
     */
    public static final synchronized BaseCacheStorage get(CacheStorageMode cacheStorageMode) {
        BaseCacheStorage storage;
        switch(cacheStorageMode) {
            case FILE:
                if(baseCacheStorage == null || !(baseCacheStorage instanceof FileCacheStorage)) {
                    baseCacheStorage = new FileCacheStorage();
                }

                storage = baseCacheStorage;
                break;
            case MEMORY:
                if(baseCacheStorage == null || !(baseCacheStorage instanceof MemoryCacheStorage)) {
                    baseCacheStorage = new MemoryCacheStorage();
                }

                storage = baseCacheStorage;
                break;
            // Every mode other than FILE and MEMORY gets SQL storage.
            default:
                if(baseCacheStorage == null || !(baseCacheStorage instanceof SqlCacheStorage)) {
                    baseCacheStorage = new SqlCacheStorage();
                }

                storage = baseCacheStorage;
        }

        return storage;
    }
}

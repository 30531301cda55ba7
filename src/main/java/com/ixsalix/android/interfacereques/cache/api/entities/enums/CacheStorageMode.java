/*
 * Selects which BaseCacheStorage backend a CacheObject's reads and writes go to.
 */
package com.ixsalix.android.interfacereques.cache.api.entities.enums;

/**
 * 缓存存储方式
 */
public enum CacheStorageMode {
    /**
     * sql存储方式
     */
    SQL,
    FILE,
    MEMORY;
}

/*
 * Describes one cache entry for CacheManager (key, expiry, version, storage mode), with defaults
 * filled in by the full constructor that the others delegate to.
 */
package com.ixsalix.android.interfacereques.cache.api.entities.bean;

import android.text.TextUtils;

import com.ixsalix.android.interfacereques.cache.api.entities.enums.CacheStorageMode;
import com.ixsalix.android.interfacereques.cache.api.entities.enums.ExpiryTimeUnit;

/**
 * 缓存实体
 */
public final class CacheObject {
    /**
     * 缓存存储方式
     */
    private CacheStorageMode cacheStorageMode;
    /**
     * 缓存key
     */
    private String key;
    /**
     * 缓存过期时间
     */
    private Expiry expiry;
    /**
     * 版本，自定义版本（为空时使用"APP"）
     */
    private String version;

    public CacheObject(String key) {
        this(key, null, null);
    }

    public CacheObject(String key, Expiry expiry) {
        this(key, expiry, null);
    }

    public CacheObject(String key, String version) {
        this(key, null, version);
    }

    /**
     * A null or empty key throws RuntimeException. A null expiry becomes ten minutes from
     * construction, not from saving, because Expiry holds an absolute moment. An empty version
     * becomes "APP". The storage mode is always SQL, as nothing else sets it.
     */
    public CacheObject(String key, Expiry expiry, String version) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("key不能为空");
        }

        this.key = key;
        if (expiry == null) {
            this.expiry = Expiry.time(10, ExpiryTimeUnit.MINUTES);
        } else {
            this.expiry = expiry;
        }


        if (TextUtils.isEmpty(version)) {
            this.version = "APP";
        } else {
            this.version = version;
        }
        //默认存储的方式定为SQL
        this.cacheStorageMode = CacheStorageMode.SQL;
    }

    public String getKey() {
        return key;
    }

    public Expiry getExpiry() {
        return expiry;
    }

    public String getVersion() {
        return version;
    }

    public CacheStorageMode getCacheStorageMode() {
        return cacheStorageMode;
    }

    /**
     * Pass a non-null Expiry, because setByCacheObject calls when() on it.
     */
    public void setExpiry(Expiry expiry) {
        this.expiry = expiry;
    }
}

/*
 * Defines the Realm-stored cache row: a String primary key with its cached text value, an expiry
 * time and a version string. CacheDao reads and writes rows of this type and uses the
 * four-argument constructor to build detached copies.
 */
package com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 缓存数据表
 *  key:缓存key
 *  value：缓存内容
 *  expiryTime：过期时间
 *  version：版本 （当版本与当前版本不同，则更新）
 */
public class CacheBean extends RealmObject {

    /**
     * Because this is the primary key, Realm holds at most one row per key, so CacheDao's
     * insertOrUpdate replaces the row with a matching key instead of adding a second one.
     */
    @PrimaryKey
    private String key;
    private String value;
    private long expiryTime;
    private String version;

    /**
     * Realm needs this no-argument constructor to create instances, and CacheDao's insertOrUpdate
     * also starts from it.
     */
    public CacheBean() {
    }

    public CacheBean(String key,String value,long expiryTime,String version){
        this.key=key;
        this.value=value;
        this.expiryTime=expiryTime;
        this.version=version;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

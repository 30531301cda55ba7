/*
 * Keeps one lazily built CacheDao that runs Realm setup before any of its methods can run. The
 * first call to get sets up Realm and registers the default configuration. Each later method opens
 * the default Realm, does its work, often inside a transaction, and closes it again, so no managed
 * object or open instance outlives a call. Callers must reach the methods through get, since that
 * is where the configuration is registered.
 */
package com.ixsalix.android.interfacereques.cache.cachestorage.impl.sql;

import android.content.Context;

import com.ixsalix.android.interfacereques.cache.cachestorage.entities.bean.CacheBean;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * 数据缓存 逻辑
 */

public class CacheDao {
    /**
     * The field is volatile so the double-checked locking in get lets other threads see a fully
     * built instance without taking the lock.
     */
    private static volatile CacheDao cacheDao;
    public static final CacheDao get(Context context){
        if(cacheDao==null){
            synchronized (CacheDao.class){
                if(cacheDao==null){
                    // The setup runs once, inside the second null check, and before the instance
                    // exists, so Realm.getDefaultInstance in every method finds a configuration.
                    // The context passed on later calls is not used.
                    initRealm(context);
                    cacheDao=new CacheDao();
                }
            }
        }
        return cacheDao;
    }

    /**
     * 初始化Realm 配置
     * @param context
     */
    private static final void initRealm(Context context){
        //初始化并且配置默认的realm功能
        Realm.init(context);
        // Queries and writes are allowed on the UI thread so main-thread callers can use these
        // synchronous methods without Realm rejecting them. compactOnLaunch lets Realm shrink the
        // file when it is first opened.
        RealmConfiguration realmConfiguration=new RealmConfiguration.Builder()
                .name("defaultrealm.realm")
                .allowQueriesOnUiThread(true)
                .allowWritesOnUiThread(true)
                .compactOnLaunch()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

    }

    /**
     * 获取缓存对象
     * @param cachekey
     * @return 为空则没有缓存对象
     */
    public CacheBean queryCache(String cachekey){
        // The result is an unmanaged copy, as the Realm instance is closed before returning, or
        // null when no row has the key.
        Realm realm=Realm.getDefaultInstance();
        realm.where(CacheBean.class).findAll();
        // findFirst returns a managed object bound to this Realm, or null when no row has the key.
        CacheBean cacheBean=realm.where(CacheBean.class).equalTo("key",cachekey).findFirst();
        if(cacheBean!=null) cacheBean=new CacheBean(cacheBean.getKey(),cacheBean.getValue(),cacheBean.getExpiryTime(),cacheBean.getVersion());
        realm.close();
        return cacheBean;
    }

    /**
     * 在已有该数据基础上进行更新。如不存在该key对象，则无效
     * @param cacheKey
     * @param cacheBean
     */
    public void updateCache(String cacheKey, final CacheBean cacheBean){
        // A null bean returns before any Realm is opened, so nothing is written.
        if(cacheBean==null) return;
        final Realm realm=Realm.getDefaultInstance();
        //insertOrUpdate的坑！使用insertOrUpdate需要确定有主键的修改，或没有主键的新增
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The row is looked up by cacheKey, and its key is never changed, so the new
                // values end up under that key.
                CacheBean cb=realm.where(CacheBean.class).equalTo("key",cacheKey).findFirst();
                // When the key is missing, the transaction commits with no change, so this method
                // never creates a row.
                if(cb==null) return;
                // Setters on a managed object inside executeTransaction are written when the
                // transaction commits.
                cb.setValue(cacheBean.getValue());
                cb.setExpiryTime(cacheBean.getExpiryTime());
                cb.setVersion(cacheBean.getVersion());
            }
        });
        realm.close();
    }

    /**
     * 新增对象，如存在旧值，则替换
     * @param cacheKey
     * @param cacheBean
     */
    public void insertOrUpdate(String cacheKey, final CacheBean cacheBean){
        if(cacheBean==null)return;
        final Realm realm=Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The row's key comes from cacheBean.getKey(). insertOrUpdate then replaces the
                // row that has that primary key, or adds a new one.
                CacheBean cb=new CacheBean();
                cb.setKey(cacheBean.getKey());
                cb.setValue(cacheBean.getValue());
                cb.setExpiryTime(cacheBean.getExpiryTime());
                cb.setVersion(cacheBean.getVersion());
                realm.insertOrUpdate(cb);
            }
        });
        realm.close();
    }

    /**
     * 删除数据对象
     * @param cacheKey
     */
    public void remove(final String cacheKey){
        final Realm realm=Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // If the key is missing, the transaction commits with nothing deleted.
                CacheBean cb=realm.where(CacheBean.class).equalTo("key",cacheKey).findFirst();
                if(cb!=null){
                    cb.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * 清空所有数据
     */
    public void clear(){
        final Realm realm=Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // deleteAll removes every object of every class in the default Realm, not only
                // CacheBean rows.
                realm.deleteAll();
            }
        });
        realm.close();
    }
}

/*
 * Holds an absolute expiry moment in milliseconds, computed once at creation by
 * ExpiryTimeUnit.toMilliSeconds from a relative amount; -1 is kept as is and marks a permanent
 * entry.
 */
package com.ixsalix.android.interfacereques.cache.api.entities.bean;

import com.ixsalix.android.interfacereques.cache.api.entities.enums.ExpiryTimeUnit;

/**
 * 缓存过期时间（保存为到期时刻的毫秒数）
 */
public final class Expiry {
    private long value;

    public static Expiry time(long seconds) {
        return time(seconds, ExpiryTimeUnit.SECONDS);
    }

    public static Expiry time(long value, ExpiryTimeUnit unit) {
        Expiry expiry = new Expiry();
        expiry.value = unit.toMilliSeconds(value);
        return expiry;
    }

    public long when() {
        return value;
    }
}

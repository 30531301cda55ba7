/*
 * Turns a relative duration into an absolute expiry moment in milliseconds, read from a clock
 * taken through a GMT+8 date format.
 */
package com.ixsalix.android.interfacereques.cache.api.entities.enums;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 过期的时间单位
 */
public enum ExpiryTimeUnit {
    MILLISECONDS,
    SECONDS,
    MINUTES,
    HOURS,
    DAYS;

    /**
     * Adds the scaled value to the current getBeijinTime reading, so 10 MINUTES gives now +
     * 600000. The value -1 is returned unchanged, and CacheManager treats it as never expiring.
     */
    public long toMilliSeconds(long value) {
        //永久缓存，只需要判断CacheObj version
        if (value == -1) {
            return value;
        }

        if (this == MILLISECONDS) {
            return getBeijinTime() + value;
        } else if (this == SECONDS) {
            return getBeijinTime() + value * 1000;
        } else if (this == MINUTES) {
            return getBeijinTime() + value * 60 * 1000;
        } else if (this == HOURS) {
            return getBeijinTime() + value * 60 * 60 * 1000;
        } else if (this == DAYS) {
            return getBeijinTime() + value * 24 * 60 * 60 * 1000;
        } else {
            return value;
        }
    }


    /**
     * Formats the current instant as GMT+8 text and parses it back with the same formatter and
     * zone, which yields the same epoch milliseconds. A parse failure falls back to
     * System.currentTimeMillis.
     */
    public static long getBeijinTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatBJ = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        formatBJ.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String bjTime = formatBJ.format(date);

        Date dateBJ;
        try {
            dateBJ = formatBJ.parse(bjTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
        return dateBJ.getTime();
    }
}

/*
 * Wraps one shared Gson instance, with a fixed date format, for converting objects to JSON and
 * JSON to beans, maps and lists. Every method except gsonToBean catches failures and returns an
 * empty string, map or list instead.
 */
package com.ixsalix.android.pk_utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.internal.`$Gson$Types`
import java.util.ArrayList

class UtilGson private constructor() {
    private object SingletonHolder { val holder = UtilGson() }

    companion object {
        val instance: UtilGson = SingletonHolder.holder
        /**
         * Every conversion uses this one instance, so Date fields are always read and written as
         * yyyy-MM-dd HH:mm:ss.
         */
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
    }

    fun gsonString(`object`: Any): String {
        try {
            return gson.toJson(`object`)
        } catch (e: java.lang.Exception) {
        }
        return ""
    }

    /**
     * Unlike the other methods, parse errors propagate to the caller.
     */
    fun <T : Any> gsonToBean(gsonString: String, cls: Class<T>): T {
        return gson.fromJson(gsonString, cls)
    }

    fun <T : Any> gsonToMaps(gsonString: String, cls: Class<T>): Map<String, T> {
        try {
            // Builds the runtime type Map<String, T>, so each value is parsed as T. Without it,
            // Gson would produce generic tree maps.
            val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, Map::class.java, String::class.java, cls)
            return gson.fromJson<Any>(gsonString, type) as Map<String, T>
        } catch (e: Exception) {
        }
        return mapOf()
    }

    fun <T : Any> gsonToList(gsonString: String, cls: Class<T>): List<T> {
        try {
            // Builds ArrayList<T> for the same reason, so each element is deserialized as T.
            val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, cls)
            return gson.fromJson<Any>(gsonString, type) as List<T>
        } catch (e: Exception) {
        }
        return arrayListOf()
    }

}

/*
 * Turns org.json objects into plain Kotlin collections. jsonToMap and toValue call each other, so
 * nested objects become LinkedHashMaps and arrays become mutable lists at every depth, in the key
 * order the object's iterator gives. jsonToStrMap stays at one level and gives each value as a
 * string.
 */
package com.ixsalix.android.pk_utils

import org.json.JSONArray
import org.json.JSONObject

object UtilJson {

    /**
     * JSONObject 转 Map：嵌套的对象转成 Map，数组转成 List；null 得到空 Map。
     */
    fun jsonToMap(json: JSONObject?): MutableMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        // A null object gives an empty map, not null.
        json?.keys()?.forEach { key ->
            map[key] = toValue(json.get(key))
        }
        return map
    }

    /**
     * JSONObject 转 Map<String, String>，值取其字符串形式。
     */
    fun jsonToStrMap(json: JSONObject?): MutableMap<String, String> {
        val map = LinkedHashMap<String, String>()
        json?.keys()?.forEach { key ->
            map[key] = json.optString(key)
        }
        return map
    }

    /**
     * Values that are neither an object nor an array are returned as they are: numbers, strings,
     * booleans and JSONObject.NULL.
     */
    fun toValue(value: Any): Any = when (value) {
        is JSONObject -> jsonToMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }.toMutableList()
        else -> value
    }
}

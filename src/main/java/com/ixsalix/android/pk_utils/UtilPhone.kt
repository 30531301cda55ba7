/*
 * Reads device and connection details from Android's Build constants and system services. It logs
 * build fields, formats the Wi-Fi IPv4 address, reports the model, OS release and line number, and
 * checks connectivity. The object has no fields, so each call is independent. Methods that use a
 * Context look up their system service again on every call.
 */
package com.ixsalix.android.pk_utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log

object UtilPhone {

    /**
     * Writes each build field as a separate debug log line under the tag PHTON_INFO, in the order
     * below.
     */
    fun printDevice(){
        Log.d("PHTON_INFO", "BOARD: " + Build.BOARD)
        Log.d("PHTON_INFO", "BRAND:" + Build.BRAND)
        Log.d("PHTON_INFO", "CPU_ABI:" + Build.CPU_ABI)
        Log.d("PHTON_INFO", "DEVICE:" + Build.DEVICE)
        Log.d("PHTON_INFO", "DISPLAY:" + Build.DISPLAY)
        Log.d("PHTON_INFO", "FINGERPRINT:" + Build.FINGERPRINT)
        Log.d("PHTON_INFO", "HOST:" + Build.HOST)
        Log.d("PHTON_INFO", "ID:" + Build.ID)
        Log.d("PHTON_INFO", "MANUFACTURER:" + Build.MANUFACTURER)
        Log.d("PHTON_INFO", "MODEL:" + Build.MODEL)
        Log.d("PHTON_INFO", "PRODUCT:" + Build.PRODUCT)
        Log.d("PHTON_INFO", "TAGS: " + Build.TAGS)
        Log.d("PHTON_INFO", "TIME: " + Build.TIME)
        Log.d("PHTON_INFO", "USER:" + Build.USER)
    }

    fun getUUID(){

    }

    /**
     * 取手机IP
     */
    fun getLocalIpAddress(context: Context): String {
        // Any exception while reading the Wi-Fi state makes this return an empty string instead of
        // throwing.
        return try {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val ipAddress = wifiInfo.ipAddress
            val sb = StringBuilder()
            sb.append(ipAddress and 0xFF).append(".")
            sb.append(ipAddress shr 8 and 0xFF).append(".")
            sb.append(ipAddress shr 16 and 0xFF).append(".")
            sb.append(ipAddress shr 24 and 0xFF)
            sb.toString()
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * 手机型号
     */
    fun getModel(context: Context?): String {
        if (Build.MODEL != null) {
            // All spaces are removed, so a model of "Pixel 7" is returned as "Pixel7".
            return Build.MODEL.replace(" ", "")
        }
        return "unknown"
    }

    /**
     * android version
     */
    fun getOSVersion(context: Context?): String {
        return if (Build.VERSION.RELEASE != null) {
            Build.VERSION.RELEASE
        } else ""
    }

    /**
     * 获取手机号
     */
    fun getMobile(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The line number can be null, for example when the SIM does not expose it; that case
        // returns an empty string.
        if (telephonyManager.line1Number != null) {
            return telephonyManager.line1Number
        }
        return ""
    }


    @Deprecated("改用无障碍获取")
    fun getForegroundApp(){
    }


    /**
     * 是否联网
     */
    fun netAvailable(context: Context): Boolean {
        val connectivity = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netinfo = connectivity.activeNetworkInfo
        // A null active network means there is no connection. Otherwise true is returned while
        // connected and also while still connecting.
        return if (netinfo == null) {
            false
        } else netinfo.isConnectedOrConnecting
    }
}

/*
 * Holds the update-check payload that Gson fills from the data object of ResponseUpdateCheckBean.
 * Every field has a default, which gives the class a no-argument constructor, so keys absent from
 * the JSON keep an empty string or zero.
 */
package com.ixsalix.android.update.update.javabean

import com.google.gson.annotations.SerializedName

data class UpdateCheckBean(
    @SerializedName("appId")
    val appId: String = "",
    @SerializedName("appEnv")
    val appEnv: String = "",
    @SerializedName("version")
    val version: String = "",
    @SerializedName("versionNo")
    val versionNo: Int = 0,
    @SerializedName("updateTitle")
    val updateTitle: String = "",
    @SerializedName("updateInfo")
    val updateInfo: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("updateType")
    val updateType: String = "",
    @SerializedName("size")
    val size: String = "",
    @SerializedName("downloadAddr")
    val downloadAddr: String = "",
    @SerializedName("grayTestKeyValue")
    val grayTestKeyValue: String = "",
    @SerializedName("updateTime")
    val updateTime: String = ""
)

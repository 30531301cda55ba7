/*
 * Gson maps the update-check response envelope onto this class; data holds the payload, and the
 * string fields default to empty when their keys are absent.
 */
package com.ixsalix.android.update.update.javabean

import com.google.gson.annotations.SerializedName

data class ResponseUpdateCheckBean(
    @SerializedName("data")
    val data: UpdateCheckBean? = null,
    @SerializedName("returnCode")
    val returnCode: String = "",
    @SerializedName("returnMessage")
    val returnMessage: String = "",
    @SerializedName("responsetNo")
    val responsetNo: String = "",
    @SerializedName("responseTime")
    val responseTime: String = ""
)

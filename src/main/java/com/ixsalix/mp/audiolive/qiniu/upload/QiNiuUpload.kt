/*
 * Sends audio bytes to Qiniu cloud storage under a key built from group and user ids, reusing one
 * upload manager with a 10-second connect timeout. upload passes the fixed name "live" to
 * uploadFile, whose put call reports back through a callback that only logs failures.
 */
package com.ixsalix.mp.audiolive.qiniu.upload

import android.util.Log
import com.ixsalix.mp.audiolive.AudioLive
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

object QiNiuUpload {

    var config: Configuration = Configuration.Builder()
        .connectTimeout(10) // 链接超时
        .build()
    // 重用uploadManager。一般地，只需要创建一个uploadManager对象
    var uploadManager = UploadManager(config)

    fun upload(byteArray: ByteArray,groupId: String, userId: String, token: String) {
        uploadFile(byteArray,"live",groupId,userId,token)
        AudioLive.instance.configOption.cacheFileInCloud
    }

    private fun uploadFile(byteArray: ByteArray, filename: String?,groupId: String, userId: String, token: String) {
        // The progress callback is empty, so upload progress is not tracked, and the false
        // argument turns off the CRC check.
        val options = UploadOptions(
            null, null, false,
            { key, percent ->
                //进度
            }, null
        )
        // With groupId "g1" and userId "u7" the key is "audio_live/g1/u7/live", so every upload
        // for that pair uses the same key.
        uploadManager.put(byteArray, "audio_live/$groupId/$userId/$filename",
            token, { key, info: ResponseInfo, res ->
            //res包含hash、key等信息，具体字段取决于上传策略的设置
            if (info.isOK) {
                //如上传成功

            } else {
                //如上传失败
                Log.e("QiNiuUpload", "$key $info")
            }
        }, options
        );
    }

}

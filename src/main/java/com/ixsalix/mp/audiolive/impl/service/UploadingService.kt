/*
 * IntentService whose onHandleIntent runs on the service's worker thread for each queued intent
 * and only writes a debug log line.
 */
package com.ixsalix.mp.audiolive.impl.service

import android.app.IntentService
import android.content.Intent
import android.util.Log

class UploadingService: IntentService(TAG) {

    companion object{
        private const val TAG = "UploadingService"
    }

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "上传操作")
    }

}

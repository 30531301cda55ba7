/*
 * Static helpers that ask Android's ConnectivityManager for the active network and whether it is
 * connected.
 */
package com.ixsalix.android.interfacereques.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context mContext) {

        // The service is looked up from the application context, so any Context may be passed.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context mContext) {
        final NetworkInfo activeNetworkInfo = getActiveNetworkInfo(mContext);
        // When there is no active network the result is null, which counts as disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

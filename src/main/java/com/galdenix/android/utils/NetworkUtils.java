/*
 * Reports whether the active network is connected. It answers false whenever the
 * ConnectivityManager, its active network info or the lookup itself is unavailable.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager systemService = null;
        try {
            systemService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }

        // getActiveNetworkInfo returns null when there is no default network, and
        // isNetworkConnected treats that as disconnected.
        return (null == systemService) ? null : systemService.getActiveNetworkInfo();
    }


    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo network = getNetworkInfo(context);
            return null != network && network.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

}

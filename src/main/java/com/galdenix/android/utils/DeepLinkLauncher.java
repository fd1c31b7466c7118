/*
 * Starts TDDeepLinkActivity with the deep link as its data URI. Returns true if startActivity did
 * not throw; otherwise the error is logged and false is returned.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.mbs.base.TDLog;
import com.galdenix.android.activity.TDDeepLinkActivity;

public class DeepLinkLauncher {

    public static boolean launchDeepLink(@NonNull Context context, @NonNull String deepLink) {
        try {
            Intent intent = new Intent(context, TDDeepLinkActivity.class);
            intent.setData(Uri.parse(deepLink));
            // FLAG_ACTIVITY_NEW_TASK lets this start work from a non-Activity context, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            TDLog.e(e.getMessage());
        }
        return false;
    }
}

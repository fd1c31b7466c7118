/*
 * A static helper that hands a url to the system as an ACTION_VIEW intent.
 */
package com.galdenix.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.mbs.base.TDLog;

public final class ToastUtils {

    /**
     * Opens url in the app that handles it, the system browser for a web address; a toast tells
     * when no app can.
     */
    public static void openUrl(Context context, String url) {
        // Null and empty urls both stop here with only a warning logged.
        if (TextUtils.isEmpty(url)) {
            TDLog.w("Url is empty.");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Lets a non-activity context, such as the application, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open " + url, Toast.LENGTH_SHORT).show();
        }
    }
}

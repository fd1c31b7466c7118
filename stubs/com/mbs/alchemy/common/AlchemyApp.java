/*
 * Stand-in for the maker's push service: initializeApp keeps the options it was started with and
 * logs them; it connects to no push server.
 */
package com.mbs.alchemy.common;

import android.content.Context;
import android.util.Log;

public final class AlchemyApp {

    private static volatile AlchemyOptions options;

    public static void initializeApp(Context context, AlchemyOptions options) {
        AlchemyApp.options = options;
        Log.d("Alchemy", "push started for " + options.appId + " at " + options.serverUrl);
    }

    /**
     * The options of the last start, or null when push was never started.
     */
    public static AlchemyOptions getOptions() {
        return options;
    }
}

/*
 * Startup task that initializes the push client from the fetched push configuration. attach only
 * stores the context, and start, which needs attach to have run first, reads the push config and
 * either returns early or calls AlchemyApp.initializeApp with the app id, client key, host and
 * channel.
 */
package com.galdenix.android.internal;

import android.content.Context;
import android.text.TextUtils;

import com.mbs.alchemy.common.AlchemyApp;
import com.mbs.alchemy.common.AlchemyOptions;
import com.galdenix.android.internal.data.ConfigController;
import com.galdenix.android.internal.data.PushConfig;

public class AlchemyStartup implements StartupTask {

    /**
     * GaldeNixController passes its app key here, so the channel value is that key.
     */
    private final String channel;

    private Context context;

    public AlchemyStartup(String channel) {
        this.channel = channel;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        PushConfig config = ConfigController.getInstance().getPushConfig();
        // Initialization is skipped when push is disabled or the app id is null or empty, because
        // the options builder is created from that id.
        if (!config.isPushEnabled() || TextUtils.isEmpty(config.getAppId())) {
            return;
        }
        AlchemyApp.initializeApp(context, AlchemyOptions.newBuilder(config.getAppId())
                .channel(channel)
                .clientKey(config.getClientKey())
                .serverUrl(config.getHost())
                .build());
    }
}

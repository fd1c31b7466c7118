/*
 * Stand-in for the maker's push notification service. It is started with an intent whose
 * EXTRA_EVENT is EVENT_OPEN or EVENT_RECEIVE and whose EXTRA_URI is the payload's uri (none: no
 * payload), builds the result from it and hands it to onPushOpen or onPushReceive.
 */
package com.mbs.alchemy.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class AlchemyNotificationService extends Service {

    public static final String EXTRA_EVENT = "alchemy_event";
    public static final String EXTRA_URI = "alchemy_uri";
    public static final String EVENT_OPEN = "open";
    public static final String EVENT_RECEIVE = "receive";

    public abstract boolean onPushReceive(Context context, AlchemyNotificationReceivedResult result);

    public abstract boolean onPushOpen(Context context, AlchemyNotificationOpenResult result);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (EVENT_OPEN.equals(intent.getStringExtra(EXTRA_EVENT))) {
                onPushOpen(this, new AlchemyNotificationOpenResult(intent.getStringExtra(EXTRA_URI)));
            } else if (EVENT_RECEIVE.equals(intent.getStringExtra(EXTRA_EVENT))) {
                onPushReceive(this, new AlchemyNotificationReceivedResult());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Handles push callbacks from the AlchemyNotificationService base. Received pushes are always
 * declined. An opened push that carries a payload first initializes GaldeNixController, and the
 * payload's uri is shown as a web page only from that init's success callback.
 */
package com.galdenix.android.push;

import android.content.Context;

import com.mbs.alchemy.push.AlchemyNotificationOpenResult;
import com.mbs.alchemy.push.AlchemyNotificationReceivedResult;
import com.mbs.alchemy.push.AlchemyNotificationService;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.internal.GaldeNixController;

public class NotificationService extends AlchemyNotificationService {

    /**
     * 不需要展示通知，给Alchemy回传false
     *
     * @return 恒为false
     */
    @Override
    public boolean onPushReceive(Context context, AlchemyNotificationReceivedResult result) {
        return false;
    }

    /**
     * 打开push时处理开发自己的逻辑
     *
     * @return 最终的打开结果，返回给Alchemy
     */
    @Override
    public boolean onPushOpen(final Context context, final AlchemyNotificationOpenResult result) {
        // Without a payload there is no uri to open, so the open returns false and nothing is
        // initialized.
        if (result.payload == null) {
            return false;
        }

        GaldeNixController.instance().init(context, null, new ActionCallback() {
            @Override
            public void onSucceed() {
                GaldeNixController.instance().showWeb(NotificationService.this, result.payload.uri);
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
        // The result is true whether or not the init later succeeds, since nothing here waits on
        // the callback's outcome.
        return true;
    }
}

/*
 * Interface of the SDK's controller: initialisation state and its callbacks, placement loading,
 * web screens, image downloads and handling of the app coming to the foreground.
 */
package com.galdenix.android.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;

import java.io.InputStream;

public interface ControllerContract {

    boolean isSdkInitialized();

    Context getContext();

    /**
     * The callback receives the placement response or the failure; it must not be null.
     */
    void loadCreative(CreativeRequest request, @NonNull DataActionCallback<PlacementResponse> callback);

    void registerInitializeCallback(@NonNull ActionCallback callback);

    void showDefaultWeb(Context context);

    void showWeb(Context context, String url);

    void requestImageStream(String imageUrl, DataActionCallback<InputStream> callback);

    void handleAppForeground(Context context);
}

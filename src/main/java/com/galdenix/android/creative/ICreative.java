/*
 * Operations a host calls on an ad creative: load a placement by request, then show it, click it
 * by offer index and close it, read its materials and set a listener.
 */
package com.galdenix.android.creative;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.creative.model.CreativeMaterial;

import java.util.List;

/**
 * An ad placement loaded into a creative, which the host shows, clicks and closes.
 */
public interface ICreative {

    /**
     * @param showUrl null when the creative was shown; else what failed to show
     * @return false when the show waits for the load
     */
    boolean performShow(String showUrl);

    boolean performClosed();

    boolean performClick(int index);

    void loadCreative(CreativeRequest creativeRequest, ActionCallback actionCallback);

    void loadCreative(CreativeRequest creativeRequest);

    /**
     * Finds the index to pass to performClick from an offer id.
     */
    Integer indexOfOffer(@NonNull String offerId);

    @Nullable
    List<CreativeMaterial> getCreativeMaterial();

    void setCreateListener(CreativeViewListener creativeListener);
}

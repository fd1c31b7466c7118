/*
 * Operations that a creative's placement data needs: render keeps a loaded placement, and later
 * calls show it, click it, close it and look up its offers.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.data.model.PlacementResponse;

import java.util.List;

/**
 * Turns a loaded placement into materials and acts on the creative's show, click and close.
 */
public interface CreativeRenderer {

    void render(PlacementResponse response, Context context);

    boolean performClick(int index);

    /**
     * The show result: null when the creative was shown.
     */
    void handleError(@Nullable GaldeNixException exception);

    void onClosed();

    /**
     * DefaultCreativeRenderer answers -1 for an unknown offer.
     */
    Integer indexOfOffer(String offerId);

    @Nullable
    List<CreativeMaterial> getCreativeMaterial();
}

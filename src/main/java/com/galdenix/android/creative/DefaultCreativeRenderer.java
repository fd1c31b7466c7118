/*
 * Renderer that keeps the placement's pid and offers from render and serves every later call from
 * them. Before render, clicks return false, show reports do nothing, lookups return -1 and
 * materials are null.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.utils.DeepLinkLauncher;
import com.mbs.base.TDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rendered placement's offers; a click opens the offer's deep link, else its web
 * address.
 */
public class DefaultCreativeRenderer implements CreativeRenderer {

    private Context context;

    private String pid;

    private List<Offer> offers;

    private List<CreativeMaterial> materials;

    @Override
    public void render(PlacementResponse response, Context context) {
        this.context = context;
        this.pid = response.pid;
        this.offers = response.getOffers();
        // One material per offer, in offer order, so a material's position is the index that
        // performClick and indexOfOffer use.
        List<CreativeMaterial> list = new ArrayList<>(offers.size());
        for (Offer offer : offers) {
            list.add(new CreativeMaterial(offer.getOfferId(), offer.getTitle(), offer.getImageUrl()));
        }
        materials = list;
    }

    @Override
    public boolean performClick(int index) {
        // Out-of-range indexes, including the -1 of an unknown offer, return false without
        // reporting a click.
        if (offers == null || index < 0 || index >= offers.size()) {
            return false;
        }
        Offer offer = offers.get(index);
        StatisticReporter.reportAdClicked(pid, offer);
        // An empty deep link, or one that DeepLinkLauncher reports it could not launch, falls back
        // to showing the offer's web address.
        if (TextUtils.isEmpty(offer.getDeepLink()) || !DeepLinkLauncher.launchDeepLink(context, offer.getDeepLink())) {
            GaldeNixController.instance().showWeb(context, offer.getUrl());
        }
        return true;
    }

    /**
     * Reports the show of each offer with its result.
     */
    @Override
    public void handleError(@Nullable GaldeNixException exception) {
        if (offers == null) {
            return;
        }
        // The same result, null or the error, is reported once per offer.
        for (Offer offer : offers) {
            StatisticReporter.reportAdShowed(pid, offer, exception);
        }
    }

    @Override
    public void onClosed() {
        TDLog.d("creative %s closed", pid);
    }

    @Override
    public Integer indexOfOffer(String offerId) {
        if (offers != null) {
            for (int i = 0; i < offers.size(); i++) {
                if (TextUtils.equals(offers.get(i).getOfferId(), offerId)) {
                    return i;
                }
            }
        }
        // Returns -1 rather than null for a missing offer, and also before render.
        return -1;
    }

    @Nullable
    @Override
    public List<CreativeMaterial> getCreativeMaterial() {
        return materials;
    }
}

/*
 * Immutable display data for one offer: its id, title and image address, which
 * DefaultCreativeRenderer fills from the offer at render time.
 */
package com.galdenix.android.creative.model;

/**
 * What the host shows of one offer.
 */
public class CreativeMaterial {

    private final String offerId;

    private final String title;

    private final String imageUrl;

    public CreativeMaterial(String offerId, String title, String imageUrl) {
        this.offerId = offerId;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

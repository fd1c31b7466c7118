/*
 * One placement offer with read-only ids, title, image address, web url and deep link; it has no
 * setters, so values arrive only by reflection.
 */
package com.galdenix.android.internal.data.model;

public class Offer {

    private String offerId;

    private String tid;

    private String title;

    private String imageUrl;

    /**
     * The web address the offer opens when it has no deep link, or the deep link fails.
     */
    private String url;

    /**
     * Null when the data has none, as for o2 in the tests' p1 placement.
     */
    private String deepLink;

    public String getOfferId() {
        return offerId;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }
}

/*
 * The answer to one placement request; offers has no setter and stays null unless the data fills
 * it.
 */
package com.galdenix.android.internal.data.model;

import java.util.List;

public class PlacementResponse {

    /**
     * The placement id the response answers; DataManager sets it from the request.
     */
    public String pid;

    private List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}

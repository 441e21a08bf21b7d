package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * Core client interface that allows mobile applications to access their Weblab treatments.
 */
public interface IMobileWeblabClient {

    /**
     * Sets the Directed ID to be used for tracking assignments.
     * @param deviceUniqueIdentifier the directed ID
     */
    void setDirectedId(final String deviceUniqueIdentifier);

    /**
     * Sets the marketplace ID to target the specific marketplace.
     *
     * @param marketplaceId Marketplace Id.
     * @throws java.lang.IllegalArgumentException When marketplaceId is invalid.
     */
    void setMarketplaceId(final String marketplaceId) throws IllegalArgumentException;

    /**
     * Forces the client to update treatments.
     * @return whether the update was a success.
     * @throws com.amazon.weblab.mobile.model.MobileWeblabException On failure.
     */
    boolean update() throws MobileWeblabException;

    /**
     * Returns the {@link IMobileWeblab} for the specified weblab.
     * @param weblabName Weblab to fetch
     * @return the weblab
     * @throws java.lang.IllegalArgumentException When an invalid weblab name is passed in.
     * @throws java.lang.IllegalStateException when an invalid client state is detected.
     */
    IMobileWeblab getWeblab(String weblabName) throws IllegalArgumentException, IllegalStateException;
}

package com.bridador.flagship.api;

/**
 * Package-private, so only types in this package can implement it.
 */
interface IFlagshipServiceEndpoints {
    /**
     * Returns the url to use as the campaign endpoint.
     * @param campaignUrl
     * @return the campaign url.
     */
    String overrideCampaignUrl(String campaignUrl);
}

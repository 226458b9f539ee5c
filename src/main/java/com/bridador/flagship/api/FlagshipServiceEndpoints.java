package com.bridador.flagship.api;

import com.bridador.flagship.utils.FlagshipLogManager;
import com.bridador.flagship.utils.LogManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * SDK initialization optional custom service urls configuration.
 * Custom urls are set through {@link FlagshipServiceEndpoints.Builder}; any url with an invalid
 * format falls back to the default Flagship endpoint.
 */
public class FlagshipServiceEndpoints implements IFlagshipServiceEndpoints {

    /**
     * Decision api services domain.
     */
    public static final String DEFAULT_DECISION_DOMAIN = "https://decision.flagship.io";

    /**
     * Bucketing domain.
     */
    public static final String DEFAULT_BUCKETING_DOMAIN = "https://cdn.flagship.io";

    /**
     * Tracking domain.
     */
    public static final String DEFAULT_TRACKING_DOMAIN = "https://events.flagship.io";

    /**
     * Contains all api services paths.
     */
    public static final String DEFAULT_CAMPAIGNS_ENDPOINT = "/v2/%s/campaigns?exposeAllKeys=true";
    public static final String DEFAULT_ACTIVATE_ENDPOINT = "/v2/activate";
    public static final String DEFAULT_EVENTS_ENDPOINT = "/v2/%s/events";

    /**
     * Contains bucketing path.
     */
    public static final String DEFAULT_BUCKETING_ENDPOINT = "/%s/bucketing.json";

    /**
     * Contains all api param.
     */
    public static final String CONTEXT_PARAM = "&sendContextEvent=false";

    protected String customCampaignEndpoint;
    protected String customActivateEndpoint;
    protected String customEventEndpoint;
    protected String customBucketingEndpoint;
    protected String customTrackingEndpoint;
    /**
     * Placeholder id used when init receives a null or empty id; it still ends up in the formatted
     * urls.
     */
    protected String envId = "_ENV_ID_";

    /**
     * Stores raw templates: the campaign, event and bucketing urls still contain %s until init
     * fills in the environment id.
     */
    public FlagshipServiceEndpoints() {
        customCampaignEndpoint = DEFAULT_DECISION_DOMAIN+DEFAULT_CAMPAIGNS_ENDPOINT;
        customActivateEndpoint = DEFAULT_DECISION_DOMAIN+DEFAULT_ACTIVATE_ENDPOINT;
        customEventEndpoint = DEFAULT_DECISION_DOMAIN+DEFAULT_EVENTS_ENDPOINT;
        customBucketingEndpoint = DEFAULT_BUCKETING_DOMAIN+DEFAULT_BUCKETING_ENDPOINT;
        customTrackingEndpoint = DEFAULT_TRACKING_DOMAIN;
    }

    public final void init(String envId) {
        if (envId != null && !envId.isEmpty()) {
            this.envId = envId;
        }
        // Activate and tracking urls have no placeholder and are left untouched here.
        if (customCampaignEndpoint.equals(DEFAULT_DECISION_DOMAIN+DEFAULT_CAMPAIGNS_ENDPOINT)) {
            customCampaignEndpoint = String.format(DEFAULT_DECISION_DOMAIN+DEFAULT_CAMPAIGNS_ENDPOINT, this.envId);
        }
        if (customEventEndpoint.equals(DEFAULT_DECISION_DOMAIN+DEFAULT_EVENTS_ENDPOINT)) {
            customEventEndpoint = String.format(DEFAULT_DECISION_DOMAIN+DEFAULT_EVENTS_ENDPOINT, this.envId);
        }
        if (customBucketingEndpoint.equals(DEFAULT_BUCKETING_DOMAIN+DEFAULT_BUCKETING_ENDPOINT)) {
            customBucketingEndpoint = String.format(DEFAULT_BUCKETING_DOMAIN+DEFAULT_BUCKETING_ENDPOINT, this.envId);
        }
    }

    /**
     * Returns the custom campaign service Url if it is valid, or the default one.
     */
    public final String getCampaignUrl(Boolean consent) {
        String customUrl = customCampaignEndpoint;
        // The fields are protected and can be set outside the Builder, so validity is checked
        // again on every read and each fallback is logged.
        if (!isUrlValid(customUrl)) {
            // The fallback is rebuilt from the current envId, so it is formatted even if init
            // never ran.
            String defaultCampaignUrl = String.format(DEFAULT_DECISION_DOMAIN+DEFAULT_CAMPAIGNS_ENDPOINT, envId)+(!consent?CONTEXT_PARAM:"");
            logUrlInvalidError(customUrl,defaultCampaignUrl);
            return defaultCampaignUrl;
        } else {
            return customUrl+(!consent?CONTEXT_PARAM:"");
        }
    }

    /**
     * Returns the custom activate service Url if it is valid, or the default one.
     */
    public final String getActivateUrl() {
        String customUrl = customActivateEndpoint;
        if (!isUrlValid(customUrl)) {
            String defaultActivateUrl = DEFAULT_DECISION_DOMAIN+DEFAULT_ACTIVATE_ENDPOINT;
            logUrlInvalidError(customUrl,defaultActivateUrl);
            return defaultActivateUrl;
        } else {
            return customUrl;
        }
    }

    /**
     * Returns the custom event service Url if it is valid, or the default one.
     */
    public final String getEventUrl() {
        String customUrl = customEventEndpoint;
        if (!isUrlValid(customUrl)) {
            String defaultEventUrl = String.format(DEFAULT_DECISION_DOMAIN+DEFAULT_EVENTS_ENDPOINT, envId);
            logUrlInvalidError(customUrl,defaultEventUrl);
            return defaultEventUrl;
        } else {
            return customUrl;
        }
    }

    /**
     * Returns the custom bucketing service Url if it is valid, or the default one.
     */
    public final String getBucketingUrl() {
        String customUrl = customBucketingEndpoint;
        if (!isUrlValid(customUrl)) {
            String defaultBucketingUrl = String.format(DEFAULT_BUCKETING_DOMAIN+DEFAULT_BUCKETING_ENDPOINT, envId);
            logUrlInvalidError(customUrl,defaultBucketingUrl);
            return defaultBucketingUrl;
        } else {
            return customUrl;
        }
    }

    /**
     * Returns the custom tracking service Url if it is valid, or the default one.
     */
    public final String getTrackingUrl() {
        String customUrl = customTrackingEndpoint;
        if (!isUrlValid(customUrl)) {
            String defaultTrackingUrl = DEFAULT_TRACKING_DOMAIN;
            logUrlInvalidError(customUrl,defaultTrackingUrl);
            return defaultTrackingUrl;
        } else {
            return customUrl;
        }
    }

    /**
     * Identity by default: the campaign url is returned unchanged; subclasses may override it to
     * rewrite the url.
     */
    @Override
    public String overrideCampaignUrl(String campaignUrl) {
        return campaignUrl;
    }

    /**
     * Check if the given URL is in a valid format (https://...)
     * @param url
     * @return true if it is valid.
     */
    private static Boolean isUrlValid(String url) {
        // Only checks that java.net.URL can parse it, so any protocol it supports, such as http,
        // is accepted, not just https.
        Boolean isValid = false;
        try {
            new URL(url);
            isValid = true;
        } catch (MalformedURLException e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Logs an error due to an invalid URL.
     * @param url
     * @param defaultUrl
     */
    private static void logUrlInvalidError(String url, String defaultUrl) {
        // Logged with the initialization tag even when triggered by a later getter call.
        FlagshipLogManager.log(FlagshipLogManager.Tag.INITIALIZATION, LogManager.Level.ERROR,String.format("The custom provided url '%s' has an invalid format. Default fallback domain '%s' will be used.", url, defaultUrl));
    }

    /**
     * Builder used to create a new instance of the FlagshipServiceEndpoints object.
     * Urls with an invalid format are ignored.
     */
    public static class Builder {
        private final FlagshipServiceEndpoints customService;

        public Builder() {
            customService = new FlagshipServiceEndpoints();
        }

        /**
         * Sets campaign custom service Url.
         * @param endpoint
         * @return Builder object.
         */
        public Builder withCampaignServiceUrl(String endpoint) {
            // An invalid url is dropped without any log, and the earlier value (the default
            // template) is kept.
            if (isUrlValid(endpoint))
                customService.customCampaignEndpoint = endpoint;
            return this;
        }

        /**
         * Sets activate custom service Url.
         * @param endpoint
         * @return Builder object.
         */
        public Builder withActivateServiceUrl(String endpoint) {
            if (isUrlValid(endpoint))
                customService.customActivateEndpoint = endpoint;
            return this;
        }

        /**
         * Sets event custom service Url.
         * @param endpoint
         * @return Builder object.
         */
        public Builder withEventServiceUrl(String endpoint) {
            if (isUrlValid(endpoint))
                customService.customEventEndpoint = endpoint;
            return this;
        }

        /**
         * Sets bucketing custom service Url.
         * @param endpoint
         * @return Builder object.
         */
        public Builder withBucketingServiceUrl(String endpoint) {
            if (isUrlValid(endpoint))
                customService.customBucketingEndpoint = endpoint;
            return this;
        }

        /**
         * Sets tracking custom service Url.
         * @param endpoint
         * @return Builder object.
         */
        public Builder withTrackingServiceUrl(String endpoint) {
            if (isUrlValid(endpoint))
                customService.customTrackingEndpoint = endpoint;
            return this;
        }

        /**
         * Returns the built FlagshipServiceEndpoints object.
         * @return FlagshipServiceEndpoints object.
         */
        public FlagshipServiceEndpoints build() {
            // Returns the same instance every time, so with* calls made after build still change
            // it.
            return customService;
        }
    }

}

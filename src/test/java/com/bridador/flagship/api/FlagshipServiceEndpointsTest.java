/*
 * Checks how FlagshipServiceEndpoints builds its service URLs after init with an environment id:
 * default URLs, builder-supplied custom URLs, fallback to the default when a custom URL is
 * malformed, and campaign URL override. Error logs are checked by temporarily redirecting standard
 * error, where FlagshipLogManager writes, into a buffer.
 */
package com.bridador.flagship.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FlagshipServiceEndpointsTest {

    @Test
    public void defaultEndpointsUseTheEnvIdWithoutLoggingAFallback() {
        FlagshipServiceEndpoints endpoints = new FlagshipServiceEndpoints();
        // The getters below expect "env1" inside the URLs, so init has to run before they are
        // called.
        endpoints.init("env1");
        String logged = captureStandardError(() -> {
            assertEquals("https://decision.flagship.io/v2/env1/campaigns?exposeAllKeys=true", endpoints.getCampaignUrl(true));
            // Passing false gives the same campaign URL with sendContextEvent=false appended.
            assertEquals("https://decision.flagship.io/v2/env1/campaigns?exposeAllKeys=true&sendContextEvent=false", endpoints.getCampaignUrl(false));
            assertEquals("https://decision.flagship.io/v2/activate", endpoints.getActivateUrl());
            assertEquals("https://decision.flagship.io/v2/env1/events", endpoints.getEventUrl());
            assertEquals("https://cdn.flagship.io/env1/bucketing.json", endpoints.getBucketingUrl());
            assertEquals("https://events.flagship.io", endpoints.getTrackingUrl());
        });
        // An empty capture shows that no fallback error was logged for any of the default URLs.
        assertEquals("", logged);
    }

    @Test
    public void builderKeepsValidCustomUrlsAndIgnoresInvalidOnes() {
        FlagshipServiceEndpoints endpoints = new FlagshipServiceEndpoints.Builder()
                .withCampaignServiceUrl("not a url")
                .withActivateServiceUrl("https://my.host/activate")
                .withEventServiceUrl("https://my.host/events")
                .withBucketingServiceUrl("https://my.host/bucketing.json")
                .withTrackingServiceUrl("https://my.host/tracking")
                .build();
        endpoints.init("env1");
        assertEquals("https://decision.flagship.io/v2/env1/campaigns?exposeAllKeys=true", endpoints.getCampaignUrl(true));
        assertEquals("https://my.host/activate", endpoints.getActivateUrl());
        assertEquals("https://my.host/events", endpoints.getEventUrl());
        assertEquals("https://my.host/bucketing.json", endpoints.getBucketingUrl());
        assertEquals("https://my.host/tracking", endpoints.getTrackingUrl());
    }

    @Test
    public void invalidEndpointFallsBackAndLogsAnError() {
        FlagshipServiceEndpoints endpoints = new FlagshipServiceEndpoints();
        endpoints.init("env1");
        // Setting the field directly after init makes getEventUrl do the validation itself, which
        // triggers both the fallback and the error log.
        endpoints.customEventEndpoint = "not a url";
        String logged = captureStandardError(() -> assertEquals("https://decision.flagship.io/v2/env1/events", endpoints.getEventUrl()));
        // Passing the captured text as the assertion message shows what was actually logged if the
        // check fails.
        assertTrue(logged, logged.contains("[ERROR][INITIALIZATION] The custom provided url 'not a url'"
                + " has an invalid format. Default fallback domain 'https://decision.flagship.io/v2/env1/events' will be used."));
    }

    @Test
    public void overrideCampaignUrlReturnsTheGivenUrl() {
        IFlagshipServiceEndpoints endpoints = new FlagshipServiceEndpoints();
        assertEquals("https://my.host/campaigns", endpoints.overrideCampaignUrl("https://my.host/campaigns"));
    }

    /**
     * The finally block puts the original System.err back even when an assertion inside the action
     * throws, so later tests still log to the real standard error.
     */
    private static String captureStandardError(Runnable action) {
        PrintStream standardError = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer right away.
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(standardError);
        }
        return captured.toString();
    }
}

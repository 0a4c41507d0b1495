/*
 * Body of the Netpanel tracking thread: it drains NetpanelTrackerService's queue, sending each
 * event as an HTTP request until the queue is empty or a stop is requested. A successful send
 * resets retryDelay to 5 and reports the event as sent; a failed send calls onSendFailed and
 * sleeps retryDelay seconds before the next pass. Disabled tracking ends the loop. On exit the
 * service is marked stopped and its thread reference cleared.
 */
package com.gemius.sdk.audience.internal;

import com.gemius.sdk.adocean.internal.communication.UserAgentBuilder;
import com.gemius.sdk.audience.NetpanelConfig;
import com.gemius.sdk.internal.utils.Utils;

import java.net.URL;

final class NetpanelTrackingRunnable implements Runnable {
    @Override
    public final void run() {
        // Clears any earlier stop request so a restarted thread processes the queue again.
        NetpanelTrackerService.stopRequested = false;
        while (NetpanelTrackerService.hasMoreEvents() && !NetpanelTrackerService.stopRequested) {
            // With tracking disabled the loop sets stopRequested and exits, leaving queued events
            // in place.
            if (!NetpanelTrackerService.trackingEnabled) {
                boolean execRetryRequest = NetpanelTrackerService.debug;
                NetpanelTrackerService.stopRequested = true;
                break;
            }
            boolean sendSuccess = false;
            NetpanelTrackerService.TrackAudienceEvent trackEvent = NetpanelTrackerService.pollEvent();
            if (trackEvent != null) {
                String url = UtilsAudience.getUri(trackEvent.netpanelEvent);
                boolean debugEnabled = NetpanelTrackerService.debug;
                try {
                    URL urlToSend = new URL(url);
                    String customUserAgent = trackEvent.netpanelEvent.getCustomUserAgent();
                    // A per-event user agent wins; otherwise the shared one from UserAgentBuilder
                    // is used, which may block until the main thread builds it. In both cases the
                    // audience suffix is appended.
                    if (customUserAgent == null) {
                        customUserAgent = UserAgentBuilder.getUserAgent();
                    }
                    customUserAgent = customUserAgent + UtilsAudience.getUserAgentSuffix();
                    String netPanelId = null;
                    if (NetpanelConfig.getSingleton().getNetPanelUID() != null) {
                        netPanelId = NetpanelConfig.getSingleton().getNetPanelUID();
                    }
                    Utils.doRequest(Utils.makeRequest(urlToSend, customUserAgent, netPanelId, null), customUserAgent, netPanelId, null, null);
                    sendSuccess = true;
                } catch (Throwable th) {
                }
                if (sendSuccess) {
                    NetpanelTrackerService.retryDelay = 5;
                    NetpanelTrackerService.onHeadEventSent();
                    NetpanelTrackerService.onEventSent();
                }
                if (!NetpanelTrackerService.stopRequested && !sendSuccess) {
                    try {
                        NetpanelTrackerService.onSendFailed();
                        // retryDelay is in seconds and is read after onSendFailed returns; for
                        // example, a delay of 5 sleeps 5000 ms. Once a stop is requested, a
                        // failure causes no sleep.
                        Thread.sleep((long) (NetpanelTrackerService.retryDelay * 1000));
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached when the queue is empty, a stop was requested or tracking is disabled.
        NetpanelTrackerService.markStopped();
        NetpanelTrackerService.clearThread();
    }
}

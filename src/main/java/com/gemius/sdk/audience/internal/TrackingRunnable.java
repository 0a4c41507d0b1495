/*
 * Body of the audience tracking thread: it polls AudienceTrackerService's queue and sends each
 * event as one request, with no retry, so events that fail are dropped. It stops when the queue is
 * empty or stopRequested is set, then clears the running flag and thread reference, so the next
 * addEventToQueue starts a new thread.
 */
package com.gemius.sdk.audience.internal;

import com.gemius.sdk.adocean.internal.communication.UserAgentBuilder;
import com.gemius.sdk.internal.utils.Utils;

import java.net.URL;

final class TrackingRunnable implements Runnable {

	@Override
	public final void run() {
		while (AudienceTrackerService.hasMoreEvents()
				&& !AudienceTrackerService.stopRequested) {
			AudienceTrackerService.TrackAudienceEvent trackEvent = AudienceTrackerService
					.pollEvent();
			// A null can appear when the queue empties between hasMoreEvents and pollEvent.
			if (trackEvent == null) {
				continue;
			}

			String baseUrl = UtilsAudience.getUri(trackEvent.audienceEvent);
			URL url;
			try {
				url = new URL(baseUrl);
			} catch (Throwable e) {
				// A malformed URL drops the event.
				continue;
			}

			try {
				String customUserAgent = UserAgentBuilder.getUserAgent()
						+ UtilsAudience.getUserAgentSuffix();
				Utils.doRequest(Utils.makeRequest(url, customUserAgent, null, null),
						customUserAgent, null, null, null);
			} catch (Throwable e) {
				// A failed request drops the event as well.
				continue;
			}
		}

		AudienceTrackerService.running = false;
		AudienceTrackerService.trackingThread = null;
	}
}

/*
 * When the audience tracking thread dies from an uncaught throwable, this handler logs it, resets
 * AudienceTrackerService's running flag and thread reference, and calls startTracking to launch a
 * new thread.
 */
package com.gemius.sdk.audience.internal;

import com.gemius.sdk.internal.utils.SDKLog;

/**
 * Restarts tracking in case of abnormal thread termination.
 */
final class TrackingExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	@Override
	public final void uncaughtException(Thread thr, Throwable e) {
		SDKLog.w("Exception " + e.toString());
		// running must be false first, because startTracking creates a thread only while it is
		// false.
		AudienceTrackerService.running = false;
		AudienceTrackerService.trackingThread = null;
		AudienceTrackerService.startTracking();
	}
}

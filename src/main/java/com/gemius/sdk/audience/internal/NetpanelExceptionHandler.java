package com.gemius.sdk.audience.internal;

import com.gemius.sdk.internal.utils.SDKLog;

/**
 * Restarts tracking in case of abnormal thread termination.
 */
final class NetpanelExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        SDKLog.w("Exception " + ex.toString());
        // Resets the service state, then starts a fresh thread for the remaining events.
        NetpanelTrackerService.access$4300();
        NetpanelTrackerService.access$4500();
        NetpanelTrackerService.startTrackingThread();
    }
}

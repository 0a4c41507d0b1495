/*
 * When the Netpanel tracking thread dies from an uncaught throwable, this handler logs it, marks
 * the service stopped, drops the thread reference and starts a new tracking thread.
 */
package com.gemius.sdk.audience.internal;

import com.gemius.sdk.internal.utils.SDKLog;

/**
 * Restarts tracking in case of abnormal thread termination.
 */
final class NetpanelExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        SDKLog.w("Exception " + ex.toString());
        NetpanelTrackerService.markStopped();
        NetpanelTrackerService.clearThread();
        NetpanelTrackerService.startTrackingThread();
    }
}

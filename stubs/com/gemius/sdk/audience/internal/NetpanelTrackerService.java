// Stand-in for the Gemius SDK's com.gemius.sdk.audience.internal.NetpanelTrackerService, the queue
// and thread state that the SDK's NetpanelTrackingRunnable and NetpanelExceptionHandler work on.
// An event stays at the head of the queue until it is sent; each failure in a row lengthens the
// wait before the next try, up to a minute. The app queues no panel events.
package com.gemius.sdk.audience.internal;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.internal.utils.SDKLog;

import java.util.LinkedList;

public class NetpanelTrackerService {

    public static class TrackAudienceEvent {
        public AudienceEvent netpanelEvent;

        TrackAudienceEvent(AudienceEvent netpanelEvent) {
            this.netpanelEvent = netpanelEvent;
        }
    }

    static volatile boolean stopRequested;
    static volatile boolean trackingEnabled = true;
    static volatile boolean debug;
    /** Seconds to wait after a failed send. */
    static volatile int retryDelay = 5;

    private static final Object lock = new Object();
    private static final LinkedList<TrackAudienceEvent> queue = new LinkedList<TrackAudienceEvent>();
    private static boolean running;
    private static Thread trackingThread;
    private static int failures;

    static boolean hasMoreEvents() {
        synchronized (lock) {
            return !queue.isEmpty();
        }
    }

    /**
     * The head of the queue, left there until it is sent.
     */
    static TrackAudienceEvent pollEvent() {
        synchronized (lock) {
            return queue.peek();
        }
    }

    /** The thread has stopped running. */
    static void markStopped() {
        synchronized (lock) {
            running = false;
        }
    }

    /** The thread is gone. */
    static void clearThread() {
        synchronized (lock) {
            trackingThread = null;
        }
    }

    /** The head event was sent. */
    static void onHeadEventSent() {
        synchronized (lock) {
            queue.poll();
            failures = 0;
        }
    }

    /** The head event failed again. */
    static void onSendFailed() {
        synchronized (lock) {
            failures++;
            retryDelay = Math.min(5 * failures, 60);
        }
    }

    static void onEventSent() {
        SDKLog.d("NetpanelTrackerService - event sent, left: " + queue.size());
    }

    static void startTrackingThread() {
        synchronized (lock) {
            if (!running) {
                running = true;
                trackingThread = new Thread(new NetpanelTrackingRunnable());
                trackingThread.setUncaughtExceptionHandler(new NetpanelExceptionHandler());
                trackingThread.start();
            }
        }
    }
}

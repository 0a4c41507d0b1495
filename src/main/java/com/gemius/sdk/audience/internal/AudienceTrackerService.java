package com.gemius.sdk.audience.internal;

import android.os.Build;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.internal.utils.SDKLog;

import java.util.LinkedList;
import java.util.Queue;

public class AudienceTrackerService {
	/**
	 * Wraps a copy of the event so the caller may reuse and change its own object after queuing
	 * it.
	 */
	public static class TrackAudienceEvent {
		public AudienceEvent audienceEvent;

		/**
		 * Clones {@link AudienceEvent} to allow use of the same object.
		 * 
		 * @param audienceEvent
		 *            event object.
		 */
		TrackAudienceEvent(AudienceEvent audienceEvent) {
			try {
				this.audienceEvent = (AudienceEvent) audienceEvent.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				// If cloning fails the original object is queued and later changes by the caller
				// will show up.
				this.audienceEvent = audienceEvent;
			}
		}
	}

	/** Singleton instance. */
	static AudienceTrackerService instance;
	/** Flag which really triggers event tracker thread to stop. */
	static boolean stopRequested;
	/** Runs in thread and executes audience request. */
	static Thread trackingThread;
	// lock object shared between threads
	private static Object lock = new Object();
	/** Flag which determines whether tracking thread is running. */
	static boolean running = false;
	/** Queue for event. */
	private static Queue queue = new LinkedList();

	/**
	 * Check for any more audience event left to tracking thread.
	 * 
	 * @return <ul>
	 *         <li>true if there are more items for tracking thread</li>
	 *         <li>false if no items left for tracking thread</li>
	 *         </ul>
	 */
	static boolean hasMoreEvents() {
		// Queue access is guarded by the shared lock, since producers and the tracking thread
		// touch it at once.
		boolean result;
		synchronized (lock) {
			result = !AudienceTrackerService.queue.isEmpty();
			SDKLog.d("AudienceTrackerService - More updates:" + result
					+ " size:" + queue.size());
		}
		return result;
	}

	/**
	 * Retrieve first available event for tracking thread.
	 */
	static TrackAudienceEvent pollEvent() {
		synchronized (lock) {
			return (TrackAudienceEvent) queue.poll();
		}
	}

	/**
	 * Creates tracking service singleton.
	 */
	public static AudienceTrackerService getSingleton() {
		synchronized (lock) {
			if (instance == null) {
				instance = new AudienceTrackerService();
			}
			return instance;
		}
	}

	/**
	 * Requests the tracking thread to stop.
	 */
	public static void release() {
		SDKLog.v("release");
		if (AudienceTrackerService.trackingThread != null) {
			SDKLog.v("release stopping Tracking events thread");
			// Only sets a flag; the thread stops after its current event, and queued events stay
			// in the queue.
			stopRequested = true;
		}
	}

	/**
	 * Starts the tracking thread unless it is already running.
	 */
	public static void startTracking() {
		// Tracking runs only on API 9 and above; on older versions events are never sent.
		if (Build.VERSION.SDK_INT >= 9) {
			synchronized (lock) {
				// The running flag under the lock keeps more than one tracking thread from being
				// started.
				if (!running) {
					running = true;
					trackingThread = new Thread(new TrackingRunnable());
					trackingThread
							.setUncaughtExceptionHandler(new TrackingExceptionHandler());
					trackingThread.start();
				}
			}
		}
	}

	/**
	 * Add event to queue for tracking.
	 * 
	 * @param audienceEvent
	 *            holder
	 */
	public void addEventToQueue(AudienceEvent audienceEvent) {
		synchronized (lock) {
			TrackAudienceEvent events = new TrackAudienceEvent(audienceEvent);
			// Events on versions below API 9 are dropped without being queued.
			if (Build.VERSION.SDK_INT >= 9) {
				synchronized (lock) {
					// A duplicate is skipped only if contains() treats two wrappers as equal;
					// otherwise every call is queued.
					boolean success = queue.contains(events);
					if (!success) {
						queue.add(events);
					}
					SDKLog.d("AudienceTrackerService - Added track event:"
							+ queue.size());
				}
				// Starts a worker when none is running; an existing worker picks up the new event.
				if (!running) {
					startTracking();
				}
			}
		}
	}
}

/*
 * Starts an AdvertisingIdTask from whichever thread runs it, passing itself as the task's owner.
 */
package com.gemius.sdk.audience.internal;

final class AdvertisingIdRunnable implements Runnable {
	@Override
	public final void run() {
		AdvertisingIdTask task = new AdvertisingIdTask(this);
		task.execute();
	}
}

package com.gemius.sdk.audience.internal;

import android.os.Handler;
import android.os.Looper;

import com.gemius.sdk.adocean.internal.common.AppContext;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleAdvertisingIdBuilder {
	static volatile String advertisingId;

	/**
	 * Returns the cached id; "" means Play Services is missing or unavailable.
	 */
	public static String getAdvId() {
		if (advertisingId == null) {
			try {
				// Set to "" first so a failed availability check leaves a cached empty result.
				advertisingId = "";
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppContext.get()) != 0) {
					return "";
				}
				advertisingId = null;
			} catch (NoClassDefFoundError e) {
				// Play Services library is not available
				return "";
			}
			// the id is fetched via the main thread
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new AdvertisingIdRunnable());

			// busy wait for the advertising id to be set
			while (advertisingId == null) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return advertisingId;
		}
		return advertisingId;
	}
}

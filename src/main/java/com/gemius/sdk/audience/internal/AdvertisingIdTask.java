/*
 * Fetches the Google advertising ID in the background and on completion stores it both in
 * UtilsAudience and in GoogleAdvertisingIdBuilder.advertisingId. Setting that volatile field is
 * what ends the polling loop in GoogleAdvertisingIdBuilder.getAdvId.
 */
package com.gemius.sdk.audience.internal;

import android.os.AsyncTask;

import com.gemius.sdk.adocean.internal.common.AppContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdvertisingIdTask extends AsyncTask<Object, Object, Object> {
    final AdvertisingIdRunnable owner;

    AdvertisingIdTask(AdvertisingIdRunnable advertisingIdRunnable) {
        this.owner = advertisingIdRunnable;
    }

    private static String fetchAdvertisingId() {
        AdvertisingIdClient.Info info;
        // Each caught failure and a null info return this empty string, so Play Services errors
        // yield "" instead of an exception.
        String advertisingId = "";

        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get());
            if (info == null) {
                return advertisingId;
            }
        } catch (IOException e) {
            return advertisingId;
        } catch (IllegalStateException e) {
            return advertisingId;
        } catch (GooglePlayServicesRepairableException e) {
            return advertisingId;
        } catch (GooglePlayServicesNotAvailableException e) {
            return advertisingId;
        }
        // Reached only with a non-null info.
        advertisingId = info.getId();

        return advertisingId;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchAdvertisingId();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String advertisingId = (String) obj;
        UtilsAudience.setAdvertisingId(advertisingId);
        GoogleAdvertisingIdBuilder.advertisingId = advertisingId;
    }
}

/*
 * Fetches a billboard ad on a background thread and reports the outcome to the owning BillboardAd.
 * On success the response is stored on the ad, the loaded runnable is posted to the ad's handler,
 * and the load hit is sent. A null response or any throwable goes to BillboardAd.onError, and
 * onRequestEnded runs afterwards in every case that reaches the end of run.
 */
package com.gemius.sdk.adocean.internal.billboard;

import com.gemius.sdk.adocean.internal.common.AdResponse;
import com.gemius.sdk.adocean.internal.communication.RequestJsonAd;
import com.gemius.sdk.adocean.internal.communication.TrackerService;
import com.gemius.sdk.internal.utils.SDKLog;

final class AdRequestRunnable implements Runnable {
    final BillboardAd billboardAd;

    AdRequestRunnable(BillboardAd ad) {
        this.billboardAd = ad;
    }

    @Override
    public final void run() {
        SDKLog.d("BillboardAd starting request thread");
        RequestJsonAd ad = new RequestJsonAd();
        try {
            // The response is stored before adLoadedRunnable is posted, so it is already set when
            // the handler runs that runnable.
            billboardAd.adResponse = (AdResponse) ad.sendRequest(billboardAd.adRequest);
            if (billboardAd.adResponse != null) {
                SDKLog.d("BillboardAd response received");
                billboardAd.handler.post(billboardAd.adLoadedRunnable);
                TrackerService.sendHit(billboardAd.adResponse.getHitUrlOnLoaded());
            } else {
                BillboardAd.onError(billboardAd, new RuntimeException("Empty server response. Is placementId correct?"));
            }
        } catch (Throwable t) {
            // Catching Throwable keeps request failures out of the thread's uncaught handler, so
            // onRequestEnded below still runs.
            BillboardAd.onError(billboardAd, t);
        }
        BillboardAd.onRequestEnded(billboardAd);
        SDKLog.d("BillboardAd finishing request thread");
    }
}

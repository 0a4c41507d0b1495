/*
 * Uncaught-exception handler for a billboard request thread: it logs the throwable and still calls
 * BillboardAd.onRequestEnded, so request-ended handling happens even when the thread dies.
 */
package com.gemius.sdk.adocean.internal.billboard;

import com.gemius.sdk.internal.utils.SDKLog;

final class RequestExceptionHandler implements Thread.UncaughtExceptionHandler {
    final BillboardAd billboardAd;

    RequestExceptionHandler(BillboardAd ad) {
        this.billboardAd = ad;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        SDKLog.e("BillboardAd Exception in request thread", ex);
        BillboardAd.onRequestEnded(billboardAd);
    }
}

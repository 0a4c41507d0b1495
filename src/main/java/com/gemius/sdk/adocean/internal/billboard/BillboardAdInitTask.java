/*
 * Runnable that starts a BillboardAd and sends any Exception from BillboardAd.start to
 * BillboardAd.onError rather than letting it leave the running thread.
 */
package com.gemius.sdk.adocean.internal.billboard;

final class BillboardAdInitTask implements Runnable {
    final BillboardAd billboardAd;

    BillboardAdInitTask(BillboardAd billboardAd) {
        this.billboardAd = billboardAd;
    }

    @Override
    public final void run() {
        try {
            BillboardAd.start(billboardAd);
        } catch (Exception e) {
            BillboardAd.onError(billboardAd, e);
        }
    }
}

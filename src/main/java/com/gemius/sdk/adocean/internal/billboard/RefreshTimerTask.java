/*
 * Lets a java.util.Timer drive billboard refreshes by calling BillboardAd.refresh on each
 * scheduled run, on the timer's own thread.
 */
package com.gemius.sdk.adocean.internal.billboard;

import java.util.TimerTask;

/**
 * Timer task that triggers the billboard refresh.
 */
final class RefreshTimerTask extends TimerTask {
    private final BillboardAd billboardAd;

    public RefreshTimerTask(BillboardAd ad) {
        this.billboardAd = ad;
    }

    @Override
    public final void run() {
        this.billboardAd.refresh();
    }
}

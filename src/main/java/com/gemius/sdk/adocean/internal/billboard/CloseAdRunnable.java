/*
 * Closes a billboard ad on whatever thread runs it: detaches the banner view, closes and hides the
 * ad, tells the listener, then finishes closing.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.view.View;

final class CloseAdRunnable implements Runnable {
    final BillboardAd billboardAd;

    CloseAdRunnable(BillboardAd ad) {
        this.billboardAd = ad;
    }

    @Override
    public final void run() {
        // The null check lets closing run even when no banner view is attached.
        if (billboardAd.bannerView != null) {
            billboardAd.removeView(billboardAd.bannerView);
        }
        BillboardAd.close(billboardAd);
        billboardAd.setVisibility(View.GONE);
        if (billboardAd.adListener != null) {
            billboardAd.adListener.onClosed();
            billboardAd.adListener.setIsAdVisible(false);
        }
        // finishClosing runs last, after the view is gone and the listener has been told.
        billboardAd.finishClosing();
    }
}

// Part of the Google Mobile Ads stand-in: how its views and interstitials answer a load. The answer
// comes on the main thread, as the SDK's callbacks do: a request with an ad unit id (and, for a
// view, a size) gets an empty ad, one without gets the invalid-request failure.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class StandInAds {

    static void answer(final View view, String adUnitId, final AdSize adSize, final Runnable loaded, final Runnable failed) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty() && (view == null || adSize != null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    if (view != null) {
                        view.setMinimumWidth(adSize.getWidthInPixels(view.getContext()));
                        view.setMinimumHeight(adSize.getHeightInPixels(view.getContext()));
                    }
                    loaded.run();
                } else {
                    failed.run();
                }
            }
        });
    }
}

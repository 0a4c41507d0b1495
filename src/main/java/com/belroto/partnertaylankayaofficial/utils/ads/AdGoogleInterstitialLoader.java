package com.belroto.partnertaylankayaofficial.utils.ads;

import android.app.Activity;
import android.content.Context;

import com.belroto.core.adlib.model.Interstitial;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one Google interstitial of the app. A screen requests it when the ad server names an
 * interstitial and none is held (getmInterstitialAd() is null), and shows it later at a page change
 * or a video start. When it opens, the ad server's view and adview URLs are requested; a click
 * requests the click URL. A shown, failed or invalidated interstitial is dropped, so the next ad
 * response requests a new one.
 */
public class AdGoogleInterstitialLoader {

    private static InterstitialAd mInterstitialAd;

    public static void requestAndLoad(Activity activity, final Interstitial interstitial) {
        final Context context = activity.getApplicationContext();
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(interstitial.getCode());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                sendBeacon(context, interstitial.getView());
                sendBeacon(context, interstitial.getAdview());
            }

            @Override
            public void onAdLeftApplication() {
                // the user clicked the ad
                sendBeacon(context, interstitial.getClick());
            }

            @Override
            public void onAdClosed() {
                drop(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                drop(interstitialAd);
            }
        });
        mInterstitialAd = interstitialAd;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the held interstitial when it has loaded; an ad still loading stays held for a later
     * call.
     */
    public static void show(Activity activity) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && activity != null && !activity.isFinishing()) {
            mInterstitialAd.show();
        }
    }

    public static InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    /**
     * Drops the held interstitial (a video ad is about to play instead).
     */
    public static void invalidate() {
        mInterstitialAd = null;
    }

    private static void drop(InterstitialAd interstitialAd) {
        if (mInterstitialAd == interstitialAd) {
            mInterstitialAd = null;
        }
    }

    private static void sendBeacon(Context context, String url) {
        if (url != null && !url.equals("")) {
            new SingleRequestClient(context).execute(url);
        }
    }
}

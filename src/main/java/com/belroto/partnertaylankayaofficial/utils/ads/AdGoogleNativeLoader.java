package com.belroto.partnertaylankayaofficial.utils.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Loads a Google native ad into a row of the home video list: the row's empty layout gets the
 * native ad layout, whose progress bar shows until the ad has loaded. A loaded ad requests the ad
 * server's impression URL and tells the list's listener; a click requests the click URL; a failed
 * load hides the row and tells the listener, which drops the row.
 */
public class AdGoogleNativeLoader {

    /**
     * The page the native ad slot belongs to.
     */
    public enum ListenerType {
        HOMEPAGE
    }

    private static final int NATIVE_WIDTH = 320;
    private static final int NATIVE_HEIGHT = 250;

    private Activity activity;
    private ListFragmentVideoListAdapter.Listener listener;

    public AdGoogleNativeLoader(Activity activity, ListFragmentVideoListAdapter.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadVideoListBanner(ListenerType listenerType, final GoogleNativeAd googleNativeAd, LayoutInflater inflater,
                                    final RelativeLayout mainLayout, final int position) {
        mainLayout.removeAllViews();
        View nativeLayout = inflater.inflate(R.layout.layout_native_ad, mainLayout, false);
        mainLayout.addView(nativeLayout);
        final ProgressBar progressBar = (ProgressBar) nativeLayout.findViewById(R.id.progressBarNative);
        FrameLayout adLayout = (FrameLayout) nativeLayout.findViewById(R.id.layoutNativeAd);

        NativeExpressAdView adView = new NativeExpressAdView(activity);
        adView.setAdSize(new AdSize(NATIVE_WIDTH, NATIVE_HEIGHT));
        adView.setAdUnitId(googleNativeAd.ad_id);
        adLayout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                progressBar.setVisibility(View.GONE);
                sendBeacon(googleNativeAd.imp_url);
                if (listener != null) {
                    listener.onAdLoaded(position);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAdFailed(position);
                }
            }

            @Override
            public void onAdOpened() {
                // opened by a click
                sendBeacon(googleNativeAd.click_url);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void sendBeacon(String url) {
        if (url != null && !url.equals("")) {
            new SingleRequestClient(activity).execute(url);
        }
    }
}

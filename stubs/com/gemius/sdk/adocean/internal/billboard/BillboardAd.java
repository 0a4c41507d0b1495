// Stand-in for the Gemius SDK's com.gemius.sdk.adocean.internal.billboard.BillboardAd: the
// billboard view that the SDK's billboard runnables, timer task and receivers work on. Made with
// the address of its ad request, it asks the ad server for the ad off the main thread, shows the
// answer's banner, sends its loaded hit, and asks again on the SDK's reload interval while it is
// in the foreground. The app shows no billboard.
package com.gemius.sdk.adocean.internal.billboard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.gemius.sdk.adocean.internal.common.AdResponse;
import com.gemius.sdk.adocean.internal.common.Const;
import com.gemius.sdk.internal.utils.SDKLog;

import java.util.Timer;

public class BillboardAd extends FrameLayout {

    public interface Listener {
        void onClosed();

        void setIsAdVisible(boolean visible);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    final String adRequest;
    volatile AdResponse adResponse;
    View bannerView;
    Listener adListener;
    volatile boolean adInForeground;

    private final Object lock = new Object();
    private boolean requestRunning;
    private Timer refreshTimer;
    private ScreenStateReceiver screenStateReceiver;

    final Runnable adLoadedRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerView != null) {
                removeView(bannerView);
            }
            BillboardAdBanner banner = new BillboardAdBanner(getContext());
            banner.show(adResponse.getHtml());
            bannerView = banner.webView;
            addView(bannerView);
            setVisibility(View.VISIBLE);
        }
    };

    public BillboardAd(Context context, String adRequest) {
        super(context);
        this.adRequest = adRequest;
        handler.post(new BillboardAdInitTask(this));
    }

    /** Starts the ad: screen state is followed, the first request goes out, reloads follow. */
    static void start(BillboardAd ad) {
        ad.screenStateReceiver = new ScreenStateReceiver(ad);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        ad.getContext().getApplicationContext().registerReceiver(ad.screenStateReceiver, filter);
        ad.adInForeground = true;
        ad.refresh();
        ad.resetRefresh();
    }

    /** A failed start or request. */
    static void onError(BillboardAd ad, Throwable t) {
        SDKLog.e("BillboardAd error", t);
    }

    /** The request thread has ended. */
    static void onRequestEnded(BillboardAd ad) {
        synchronized (ad.lock) {
            ad.requestRunning = false;
        }
    }

    /** Closing: no more reloads or screen state. */
    static void close(BillboardAd ad) {
        ad.adInForeground = false;
        ad.disableRefresh();
        if (ad.screenStateReceiver != null) {
            ad.getContext().getApplicationContext().unregisterReceiver(ad.screenStateReceiver);
            ad.screenStateReceiver = null;
        }
    }

    /** Asks for the ad again unless a request is still running. */
    void refresh() {
        synchronized (lock) {
            if (requestRunning) {
                return;
            }
            requestRunning = true;
        }
        Thread thread = new Thread(new AdRequestRunnable(this));
        thread.setUncaughtExceptionHandler(new RequestExceptionHandler(this));
        thread.start();
    }

    void disableRefresh() {
        synchronized (lock) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    void resetRefresh() {
        disableRefresh();
        long interval = Const.DEFAULT_BILLBOARD_RELOAD_INTERVAL * 1000L;
        synchronized (lock) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTimerTask(this), interval, interval);
        }
    }

    void finishClosing() {
        bannerView = null;
        SDKLog.d("BillboardAd closed");
    }
}

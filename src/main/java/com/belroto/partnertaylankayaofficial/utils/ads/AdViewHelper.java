/*
 * Tracks how long one banner AdView has been visible across pause and resume, decides when that
 * time has used up its refresh interval, and reloads the slot through an AdGoogleLoader. Each
 * constructor stores the slot's views, ad parameters and one adapter listener, then reads a
 * per-ad-unit refresh interval from local storage. startAd and resumeAd stamp lastResumeTime, and
 * pauseAd adds the visible time since then to adShownDuration. isExpired compares that total, plus
 * any running time, with the interval or the 30-second default. reloadExpiredAd resets the
 * counters and loads a new ad, but only while the helper is paused.
 */
package com.belroto.partnertaylankayaofficial.utils.ads;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnertaylankayaofficial.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnertaylankayaofficial.adapters.PlaylistModeAdapter;
import com.belroto.partnertaylankayaofficial.adapters.SocialFeedAdapter;
import com.belroto.partnertaylankayaofficial.adapters.SurveyAdapter;
import com.belroto.partnertaylankayaofficial.adapters.WallAdapter;

import java.util.Date;

/**
 * One instance serves one ad slot at one adapter position. Each constructor sets exactly one of
 * the six listener fields, and that field decides which AdGoogleLoader constructor reloadExpiredAd
 * uses.
 */
public class AdViewHelper {
    /**
     * Ad shown duration for dynamic ad refresh
     */
    private static final long AD_DURATION = 30000;
    /**
     * Log tag
     */
    private static final String LOG_TAG = AdViewHelper.class.getSimpleName();
    /**
     * Tag
     */
    private String tag;
    /**
     * Ad view
     */
    private AdView adView;
    /**
     * Ad is active or not
     */
    private boolean active = false;
    /**
     * Background layout
     */
    private RelativeLayout layout;
    /**
     * Progress bar
     */
    private ProgressBar progressBar;
    /**
     * Ad container layout
     */
    private RelativeLayout containerLayout;
    /**
     * ListenerType type
     */
    private AdGoogleLoader.ListenerType listenerType;
    /**
     * Ad size
     */
    private AdGoogleLoader.Size size;
    /**
     * Ad Unit ID
     */
    private String adUnitId;
    /**
     * Impression beacon
     */
    private String impression;
    /**
     * Click beacon
     */
    private String click;
    /**
     * Context
     */
    private Context context;
    /**
     * AdServer refresh time
     */
    private long refreshTime = -1;
    /**
     * Last app resume time
     */
    private long lastResumeTime;
    /**
     * Ad shown duration
     */
    private long adShownDuration;
    /**
     * Leaderboard point table adapter listener
     */
    private LeaderboardPointTableAdapter.Listener leaderboardPointTableListener;
    /**
     * Wall adapter listener
     */
    private WallAdapter.Listener wallAdapterListener;
    /**
     * Survey adapter listener
     */
    private SurveyAdapter.Listener surveyAdapterListener;
    /**
     * Playlist mode adapter listener
     */
    private PlaylistModeAdapter.Listener playlistModeAdapterListener;
    /**
     * Social feed adapter listener
     */
    private SocialFeedAdapter.Listener socialFeedAdapterListener;
    /**
     * Video list adapter
     */
    private ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener;
    /**
     * Adapter position
     */
    private int position;

    /**
     * Overload for the playlist mode adapter. The overloads take the same values in different
     * orders, and click, impression, adUnitId and tag are all Strings, so the compiler will not
     * catch a swapped argument; check the order against the overload you call.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, PlaylistModeAdapter.Listener playlistModeAdapterListener, int position,
                        String click, String impression, String adUnitId, AdGoogleLoader.Size size, AdGoogleLoader.ListenerType listenerType, String tag, AdView adView) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.playlistModeAdapterListener = playlistModeAdapterListener;
        this.position = position;
        this.click = click;
        this.impression = impression;
        this.adUnitId = adUnitId;
        this.size = size;
        this.listenerType = listenerType;
        this.tag = tag;
        this.adView = adView;
        // The cast needs the given context's application context to be PartnerApplication; any
        // other application class throws ClassCastException here.
        PartnerApplication partnerApplication = (PartnerApplication) context.getApplicationContext();
        // The stored value is in seconds and becomes milliseconds: 45 becomes 45000. A result of
        // 0, which is the default passed for a missing key, leaves refreshTime at 0, and isExpired
        // then uses AD_DURATION instead. The multiplication is done in int before it is widened to
        // long.
        refreshTime = partnerApplication.getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Overload for the wall adapter; note adView comes before tag here.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size,
                        String adUnitId, String impression, String click, int position, AdView adView, String tag, WallAdapter.Listener wallAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.impression = impression;
        this.click = click;
        this.position = position;
        this.adView = adView;
        this.tag = tag;
        this.wallAdapterListener = wallAdapterListener;
        PartnerApplication partnerApplication = (PartnerApplication) context.getApplicationContext();
        refreshTime = partnerApplication.getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Overload for the video list fragment adapter; here tag comes before adView.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size,
                        String adUnitId, String impression, String click, int position, String tag, AdView adView, ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.impression = impression;
        this.click = click;
        this.position = position;
        this.tag = tag;
        this.adView = adView;
        this.listFragmentVideoListAdapterListener = listFragmentVideoListAdapterListener;
        PartnerApplication partnerApplication = (PartnerApplication) context.getApplicationContext();
        refreshTime = partnerApplication.getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Overload for the survey adapter, taking click, impression, adUnitId in that order.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, String tag, AdView adView, int position,
                        String click, String impression, String adUnitId, AdGoogleLoader.Size size, AdGoogleLoader.ListenerType listenerType, SurveyAdapter.Listener surveyAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.tag = tag;
        this.adView = adView;
        this.position = position;
        this.click = click;
        this.impression = impression;
        this.adUnitId = adUnitId;
        this.size = size;
        this.listenerType = listenerType;
        this.surveyAdapterListener = surveyAdapterListener;

        PartnerApplication partnerApplication = (PartnerApplication) context.getApplicationContext();
        refreshTime = partnerApplication.getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Overload for the leaderboard point table, taking adUnitId, click, impression in that order.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, String tag, AdView adView,
                        AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size, String adUnitId, String click, String impression, int position, LeaderboardPointTableAdapter.Listener leaderboardPointTableListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.tag = tag;
        this.adView = adView;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.click = click;
        this.impression = impression;
        this.position = position;
        this.leaderboardPointTableListener = leaderboardPointTableListener;

        PartnerApplication partnerApplication = (PartnerApplication) context.getApplicationContext();
        refreshTime = partnerApplication.getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Overload for the social feed adapter, taking adUnitId, impression, click in that order.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, String tag, AdView adView,
                        AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size, String adUnitId, String impression, String click, int position, SocialFeedAdapter.Listener socialFeedAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.tag = tag;
        this.adView = adView;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.impression = impression;
        this.click = click;
        this.position = position;
        this.socialFeedAdapterListener = socialFeedAdapterListener;

        PartnerApplication partnerApplication = (PartnerApplication) context.getApplicationContext();
        refreshTime = partnerApplication.getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Start the ad
     */
    public void startAd() {
        // Starts the visible-time clock without calling adView.resume and without clearing
        // adShownDuration, so time counted before a restart still counts toward expiry.
        lastResumeTime = new Date().getTime();
        active = true;
        if (refreshTime <= 0) {
            new StringBuilder().append(LOG_TAG).append("_").append(tag);
        } else {
            new StringBuilder().append(LOG_TAG).append("_").append(tag);
            new StringBuilder("AdServer Refresh: ").append(refreshTime);
        }
        new StringBuilder().append(LOG_TAG).append("_").append(tag);
        new StringBuilder("Ad started, time: ").append(lastResumeTime);
    }

    /**
     * Call this method when pushed back
     */
    public void resumeAd() {
        // The guard keeps a second resume from moving lastResumeTime forward, which would drop the
        // visible time since the first resume from the next pauseAd total.
        if (!active) {
            active = true;
            adView.resume();
            lastResumeTime = new Date().getTime();
            new StringBuilder().append(LOG_TAG).append("_").append(tag);
            new StringBuilder("Ad resumed, last resume time: ").append(lastResumeTime).append(", ad shown duration: ")
                    .append(adShownDuration).append(" ms");
        }
    }

    /**
     * Call this method when pushed to another activity
     */
    public void pauseAd() {
        // The guard makes sure each visible interval is added only once, even if pause is called
        // twice in a row.
        if (active) {
            active = false;
            adView.pause();
            long pauseTime = new Date().getTime();
            // Example: resumed at 10000 ms, paused at 25000 ms, with 5000 ms already shown, gives
            // adShownDuration 20000.
            adShownDuration += pauseTime - lastResumeTime;
            new StringBuilder().append(LOG_TAG).append("_").append(tag);
            new StringBuilder("Ad paused, time: ").append(pauseTime).append(", ad shown duration: ").append(adShownDuration)
                    .append(" ms");
        }
    }

    /**
     * Destroy ad view
     */
    public void destroyAd() {
        // Clears active without adding the time since the last resume, so that interval is not
        // counted by a later isExpired call.
        adView.destroy();
        active = false;
    }

    public boolean isExpired() {
        // Starts as expired and is cleared only when the shown time is below the limit, so
        // reaching the limit exactly counts as expired.
        boolean expired = true;
        if (active) {
            long currentTime = new Date().getTime();
            if (refreshTime <= 0) {
                // While active, the total is the stored duration plus the running interval.
                // Example: 5000 ms stored and resumed 20000 ms ago gives 25000, below 30000, so
                // not expired; six seconds later it is 31000 and expired.
                if (currentTime - lastResumeTime + adShownDuration < AD_DURATION) {  // 30 seconds after ad shown, expired
                    expired = false;
                }
            } else {
                // With a server refresh of 45000 ms, the same 25000 ms total stays unexpired until
                // the combined time reaches 45000.
                if (currentTime - lastResumeTime + adShownDuration < refreshTime) {
                    expired = false;
                }
            }
        } else {
            // While paused the clock is stopped, so only the accumulated adShownDuration is
            // compared with the limit.
            if (refreshTime <= 0) {
                if (adShownDuration < AD_DURATION) {
                    expired = false;
                }
            } else {
                if (adShownDuration < refreshTime) {
                    expired = false;
                }
            }
        }
        return expired;
    }

    /**
     * Does nothing while active, so callers pause the helper first. After a reload active stays
     * false, and no time is counted until resumeAd or startAd runs.
     */
    public void reloadExpiredAd() {
        if (!active) {  // if in the background then reset the ad shows time and last resume time
            // Resetting the total lets the new ad start a full interval. lastResumeTime is stamped
            // too, though resumeAd sets it again before any time is counted.
            adShownDuration = 0;
            lastResumeTime = new Date().getTime();
            AdGoogleLoader loader = null;
            // Checks the listeners in a fixed order and uses the first non-null one. Because each
            // constructor sets only one, this picks the listener the helper was built with.
            if (wallAdapterListener != null) {
                loader = new AdGoogleLoader(context, wallAdapterListener);
            } else if (socialFeedAdapterListener != null) {
                loader = new AdGoogleLoader(context, socialFeedAdapterListener);
            } else if (playlistModeAdapterListener != null) {
                loader = new AdGoogleLoader(context, playlistModeAdapterListener);
            } else if (surveyAdapterListener != null) {
                loader = new AdGoogleLoader(context, surveyAdapterListener);
            } else if (leaderboardPointTableListener != null) {
                loader = new AdGoogleLoader(context, leaderboardPointTableListener);
            } else if (listFragmentVideoListAdapterListener != null) {
                loader = new AdGoogleLoader(context, listFragmentVideoListAdapterListener);
            }

            // loader stays null if the constructor got a null listener, and then no reload
            // happens. The call passes the stored layouts and ad parameters, but not adView
            // itself.
            if (adView != null && loader != null) {
                loader.loadAd(layout, containerLayout, progressBar, listenerType, size,
                        adUnitId, impression, click, position);
            }
        }
    }
}

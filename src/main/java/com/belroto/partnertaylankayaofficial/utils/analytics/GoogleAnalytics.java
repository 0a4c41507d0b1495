/*
 * Wraps two analytics Trackers so callers can log events, timings and screen views under a prefix
 * made of the channel_name string resource, an underscore and the app version. Events and timings
 * go only to the first tracker, while screen views go to both. Every method catches its own
 * exceptions, so analytics failures never reach the caller, and forwards them to ACRA only when
 * the stored setting settings.crashReporting.url equals all.
 */
package com.belroto.partnertaylankayaofficial.utils.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;

import org.acra.ACRA;

public class GoogleAnalytics {

    Context context;
    /**
     * tracker receives every kind of hit; secondTracker receives only screen views.
     */
    Tracker tracker, secondTracker;
    LocalStorage localStorage;
    /**
     * Appended after the channel name in every category and screen name, e.g. channel name chan
     * and version 2.1 give chan_2.1.
     */
    String appVersion;

    public GoogleAnalytics(Context context, LocalStorage localStorage, Tracker tracker, Tracker secondTracker,
                           String appVersion){
        this.context = context;
        this.localStorage = localStorage;
        this.tracker = tracker;
        this.secondTracker = secondTracker;
        this.appVersion = appVersion;
    }

    /**
     * Sends an event to the first tracker, categorized by channel name and app version.
     *
     * @param action
     * @param label
     */
    public void sendEventAnalytics(String action, String label){
        try {
            // The category is rebuilt from resources on each call, so a call with action play and
            // label intro is filed under chan_2.1 with that action and label.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(context.getResources().getString(R.string.channel_name) +
                            "_" + appVersion)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }catch (Exception e){
            // Empty means nothing was stored; only the exact value all sends the exception to
            // ACRA, and any other value drops it silently.
            if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
        }
    }

    /**
     * Sends a timing hit to the first tracker.
     *
     * @param timeInMillis
     * @param timingName
     */
    public void sendTimingAnalytics(long timeInMillis, String timingName){
        try {
            // The value is sent in milliseconds, and timingName becomes the timing variable inside
            // the channel-version category.
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(context.getResources().getString(R.string.channel_name) +
                            "_" + appVersion)
                    .setValue(timeInMillis)
                    .setVariable(timingName)
                    .build());
        }catch (Exception e){
            if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
        }
    }

    /**
     * Sends a screen view for the page to both trackers.
     *
     * @param pageName
     */
    public void sendScreenAnalyticsPage(String pageName){
        try {
            // The screen name is set on each tracker before sending because the ScreenViewBuilder
            // hit uses the tracker's current screen name, e.g. chan_2.1/home, and that name stays
            // on the tracker for later hits.
            tracker.setScreenName(context.getResources().getString(R.string.channel_name) +
                    "_" + appVersion + "/" + pageName);
            secondTracker.setScreenName(context.getResources().getString(R.string.channel_name) +
                    "_" + appVersion + "/" + pageName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            secondTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
        }
    }

    /**
     * Sends a screen view for the page and title to both trackers.
     *
     * @param pageName
     * @param pageTitle
     */
    public void sendScreenAnalyticsRandom(String pageName, String pageTitle){
        try {
            // Same as the page variant, with the title added as a third path segment, e.g.
            // chan_2.1/home/Welcome.
            tracker.setScreenName(context.getResources().getString(R.string.channel_name) + "_" +
                    appVersion + "/" + pageName + "/" + pageTitle);
            secondTracker.setScreenName(context.getResources().getString(R.string.channel_name) +
                    "_" + appVersion + "/" + pageName + "/" + pageTitle);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            secondTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
        }
    }

}

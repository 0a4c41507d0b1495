/*
 * Turns a banner slot from the ad server into a Google AdView inside a list row and reports the
 * result by row position. A caller builds one loader around its adapter's listener and then calls
 * loadAd for each slot. The first loadAd overload only reorders its arguments into the second. The
 * row views, the beacons and the listener calls all run from the AdListener, so the outcome
 * arrives later through the SDK callbacks, not as the return value.
 */
package com.belroto.partnertaylankayaofficial.utils.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belroto.partnertaylankayaofficial.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnertaylankayaofficial.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnertaylankayaofficial.adapters.PlaylistModeAdapter;
import com.belroto.partnertaylankayaofficial.adapters.SocialFeedAdapter;
import com.belroto.partnertaylankayaofficial.adapters.SurveyAdapter;
import com.belroto.partnertaylankayaofficial.adapters.WallAdapter;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads one Google banner into a list row: the ad view is made for the ad unit and size and put
 * into the row's container. Once the ad is loaded the progress bar goes, the ad server's impression
 * URL is requested and the adapter's listener hears onAdLoaded; a click requests the click URL; a
 * failed load hides the row's layout and tells the listener onAdFailed. Each constructor takes one
 * adapter's listener, and only that one is told.
 */
public class AdGoogleLoader {

    /**
     * The page the banner slot belongs to.
     */
    public enum ListenerType {
        HOMEPAGE, PLAYLIST, SURVEY, FEED, WALL
    }

    /**
     * Banner sizes: 320x50, 320x100 and 300x250.
     */
    public enum Size {
        BANNER, LARGE_BANNER, MEDIUM_RECTANGLE
    }

    /**
     * Used both to build each AdView and to send the beacon requests.
     */
    private Context context;
    /**
     * Each constructor fills one of these six fields and leaves the rest null; adLoaded and
     * adFailed test them for null to find who to tell.
     */
    private WallAdapter.Listener wallAdapterListener;
    private SocialFeedAdapter.Listener socialFeedAdapterListener;
    private PlaylistModeAdapter.Listener playlistModeAdapterListener;
    private SurveyAdapter.Listener surveyAdapterListener;
    private LeaderboardPointTableAdapter.Listener leaderboardPointTableListener;
    private ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener;

    public AdGoogleLoader(Context context, WallAdapter.Listener wallAdapterListener) {
        this.context = context;
        this.wallAdapterListener = wallAdapterListener;
    }

    public AdGoogleLoader(Context context, SocialFeedAdapter.Listener socialFeedAdapterListener) {
        this.context = context;
        this.socialFeedAdapterListener = socialFeedAdapterListener;
    }

    public AdGoogleLoader(Context context, PlaylistModeAdapter.Listener playlistModeAdapterListener) {
        this.context = context;
        this.playlistModeAdapterListener = playlistModeAdapterListener;
    }

    public AdGoogleLoader(Context context, SurveyAdapter.Listener surveyAdapterListener) {
        this.context = context;
        this.surveyAdapterListener = surveyAdapterListener;
    }

    public AdGoogleLoader(Context context, LeaderboardPointTableAdapter.Listener leaderboardPointTableListener) {
        this.context = context;
        this.leaderboardPointTableListener = leaderboardPointTableListener;
    }

    public AdGoogleLoader(Context context, ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener) {
        this.context = context;
        this.listFragmentVideoListAdapterListener = listFragmentVideoListAdapterListener;
    }

    /**
     * The order AdViewHelper reloads an expired banner with.
     */
    public AdView loadAd(RelativeLayout layout, RelativeLayout containerLayout, ProgressBar progressBar, ListenerType listenerType, Size size,
                         String adUnitId, String impression, String click, int position) {
        // position is the adapter row that the later onAdLoaded or onAdFailed call will name.
        return loadAd(listenerType, size, containerLayout, progressBar, layout, adUnitId, impression, click, position);
    }

    /**
     * Puts a new ad view into containerLayout in place of what it held and starts its load; the
     * returned view is the one the adapter's AdViewHelper pauses, resumes and destroys.
     */
    public AdView loadAd(ListenerType listenerType, Size size, RelativeLayout containerLayout, final ProgressBar progressBar, final RelativeLayout layout,
                         String adUnitId, final String impression, final String click, final int position) {
        // A fresh AdView on every call; its size and unit id are set here because both must be in
        // place before loadAd at the end.
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize(size));
        adView.setAdUnitId(adUnitId);

        // Emptying the container first means a reload replaces the old banner instead of stacking
        // a second view beside it.
        containerLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centring keeps a narrower banner, for example a 300 wide rectangle, in the middle of a
        // wider slot.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.addView(adView, params);
        // progressBar and layout may both be null, so every use of them is guarded.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The listener is attached before the load starts, so every SDK callback reaches this
        // code.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Showing the layout again lets a row that an earlier failure hid come back when
                // it is reloaded.
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
                // The impression URL is requested only after a successful load, never at request
                // time.
                sendBeacon(impression);
                adLoaded(position);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // On failure the whole row layout is hidden, not just the ad view.
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
                adFailed(position);
            }

            // Each time the ad opens, the click URL is requested once more; there is no check for
            // repeats.
            @Override
            public void onAdOpened() {
                // opened by a click
                sendBeacon(click);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    private static AdSize adSize(Size size) {
        switch (size) {
            case BANNER:
                return AdSize.BANNER;
            case LARGE_BANNER:
                return AdSize.LARGE_BANNER;
            // MEDIUM_RECTANGLE and any other value land here; for example, LARGE_BANNER maps to
            // the 320x100 size instead.
            default:
                return AdSize.MEDIUM_RECTANGLE;
        }
    }

    private void sendBeacon(String url) {
        // A null or "" URL sends nothing; any other URL starts its own SingleRequestClient, one
        // request per event.
        if (url != null && !url.equals("")) {
            new SingleRequestClient(context).execute(url);
        }
    }

    private void adLoaded(int position) {
        // The wall, social feed, playlist, survey and video list listeners are checked in that
        // order, and only the first non-null one is told; if all five are null, the load is
        // reported to no one.
        if (wallAdapterListener != null) {
            wallAdapterListener.onAdLoaded(position);
        } else if (socialFeedAdapterListener != null) {
            socialFeedAdapterListener.onAdLoaded(position);
        } else if (playlistModeAdapterListener != null) {
            playlistModeAdapterListener.onAdLoaded(position);
        } else if (surveyAdapterListener != null) {
            surveyAdapterListener.onAdLoaded(position);
        } else if (listFragmentVideoListAdapterListener != null) {
            listFragmentVideoListAdapterListener.onAdLoaded(position);
        }
    }

    private void adFailed(int position) {
        // Same order as adLoaded, with the leaderboard listener checked before the video list one;
        // only the first non-null listener hears the failure.
        if (wallAdapterListener != null) {
            wallAdapterListener.onAdFailed(position);
        } else if (socialFeedAdapterListener != null) {
            socialFeedAdapterListener.onAdFailed(position);
        } else if (playlistModeAdapterListener != null) {
            playlistModeAdapterListener.onAdFailed(position);
        } else if (surveyAdapterListener != null) {
            surveyAdapterListener.onAdFailed(position);
        } else if (leaderboardPointTableListener != null) {
            leaderboardPointTableListener.onAdFailed(position);
        } else if (listFragmentVideoListAdapterListener != null) {
            listFragmentVideoListAdapterListener.onAdFailed(position);
        }
    }
}

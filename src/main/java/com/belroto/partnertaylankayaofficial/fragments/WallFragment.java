/*
 * Shows the wall feed: a header row, posts, ad banners and an upload-progress header, all kept in
 * one shared list that backs the RecyclerView adapter. onViewCreated builds the views and helpers,
 * then starts an ad check through AdManager; that check's response, failure or error callback asks
 * RequestHelper for a wall page, and onWallFetched merges the page into the list, inserts banners
 * and may start video-status polling. objectIds maps each post id to the newest copy received,
 * which lets merges skip duplicates and swap in updated posts. A scroll listener pauses or resumes
 * ad views and starts or pauses media players for the first and last visible posts. Adapter
 * callbacks handle likes, comments, deletion and ad load results, with list changes posted through
 * runOnUiThread.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.CommentActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.adapters.WallAdapter;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.fragment.FragmentLifeCycle;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnertaylankayaofficial.utils.wall.WallUserInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * UI Layer for Wall Fragment for fetch, show and listen to
 * user actions for Wall page
 */
public class WallFragment extends Fragment implements WallAdapter.Listener, FragmentLifeCycle {

    /* Adapter and Layout manager for fetch and show data */
    WallAdapter wallAdapter;
    /**
     * Built in initView together with the adapter. Its first and last visible positions drive ad
     * pausing, video playback and the top bar. It stays null until initView runs with an attached
     * activity, which is why the pause and resume hooks check it before use.
     */
    LinearLayoutManager linearLayoutManager;

    /* Swipe fresh to refresh list */
    PullRefreshLayout swipeRefreshLayout;

    /* RecyclerView for fetch data */
    RecyclerView recyclerView;

    /* On Scroll Listener for update UI state of list by scrolling */
    RecyclerView.OnScrollListener recyclerViewOnScrollListener;


    /* User Interface for share content */
    RelativeLayout clickVideoLayout;
    /**
     * Found in initView. initializeActions gives click handlers to the message, photo and video
     * layouts when either virtual-item setting is exactly "false". Otherwise it wires the four
     * virtual layouts instead.
     */
    RelativeLayout clickPhotoLayout;
    RelativeLayout clickMessageLayout;
    RelativeLayout clickVirtualMessageLayout;
    RelativeLayout clickVirtualPhotoLayout;
    RelativeLayout clickVirtualVideoLayout;
    RelativeLayout clickVirtualLayout;
    /**
     * Both top bars start hidden in initView. The scroll listener shows one of them once the first
     * visible position is not 0, picking the bar by the same virtual-item rule as
     * initializeActions.
     */
    LinearLayout topVirtualLayout;
    LinearLayout topLayout;

    /* ArrayList for get and handle data */
    ArrayList<Object> objects = new ArrayList<>();
    /**
     * Post id to the most recent Wall.Normal received. During merges it decides whether a post is
     * new; afterwards the list is scanned and any entry whose date differs from the mapped copy is
     * replaced by that copy.
     */
    HashMap<String, Wall.Normal> objectIds = new HashMap<>();

    /* Boolean variables for handle application status */
    boolean noMoreItems = false;
    /**
     * Set when the matching banner object is inserted into the list, and reset by the ad response
     * handler in reload when it strips banners out, so each ad cycle inserts each banner at most
     * once.
     */
    boolean googleBannerAdded = false;
    boolean googleBannerSecondAdded = false;
    /**
     * Set by onFragmentPause and onFragmentResume. Banners are inserted in onWallFetched only
     * while this is true, and it starts false, so pages fetched before the first resume get no
     * banners.
     */
    boolean visible;

    /* Utility layer for app analytics, ad loading, webview operations */
    Utils utils;

    /* Timestamp keeper */
    String latestTs = "";

    /* Advertisement types */
    GoogleBanner300x250 googleBanner300x250;
    GoogleBanner300x250Bottom googleBanner300x250Second;
    /**
     * Created in initialize, or in reload if still null. Its checkVast results arrive at the
     * listener that the latest full reload set, and that listener then triggers the wall fetch.
     */
    AdManager adManager;

    /* Pinned wall item */
    Wall.Normal wallNormal;

    /* First and last visible wall items */
    Wall.Normal wallNormalFirst = null;
    /**
     * Updated by the scroll listener only when the item at the first or last visible position is a
     * Wall.Normal; otherwise they keep the previous post. The playback logic and muteVideos act on
     * these two posts.
     */
    Wall.Normal wallNormalLast = null;

    /* Wall item whose comments are opened */
    Wall.Normal wallNormalComment;

    /* Local Storage helper for get and set data to storage */
    LocalStorage localStorage;

    /* Video upload status tracking */
    String videoStatus;
    /**
     * Filled from onVideoStatusChanged with the latest status string and its sent-at value.
     */
    String videoSentAt;
    /**
     * Polls the processing status of a newly added video. It is created in onWallFetched only
     * while it is null, and it is cancelled and set back to null on the "active" and "error"
     * statuses, on deleting the progress header, in cancelVideoLayout and in onDestroy, so a later
     * fetch can start a new one.
     */
    Timer timerVideoStatusCheck;

    /* Parent Activity */
    Activity myActivity;

    /* Position of the wall item being commented */
    int currentPosition;

    /* Wall item being deleted */
    Object deleteItem;

    /* Request Handler for make request to API */
    RequestHelper requestHelper;
    /**
     * requestHelper is created once in initialize and bound to requestHelperListener, so wall
     * pages and video status for this fragment arrive there. Likes, hates, virtual items and video
     * saves go through MainActivity.requestHelper instead.
     */
    RequestHelperListener requestHelperListener;

    /* Non blocking and asynchronous network request library */
    OkHttpClient client;

    /**
     * On Fragment paused
     */
    @Override
    public void onFragmentPause() {

        // Cleared first so that a wall page arriving while the fragment is paused adds no banners.
        visible = false;

        if (linearLayoutManager != null) {
            // With nothing laid out both positions are -1 (RecyclerView.NO_POSITION), so the loop
            // below runs once, for position -1.
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            if (wallAdapter != null) {

                for (int i = first; i <= last; i++) {
                    AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(i);
                    if (adViewHelper != null) {
                        adViewHelper.pauseAd();
                    }
                }

                // Called after every visible ad view has been paused, and only when the adapter
                // exists.
                wallAdapter.invalidateAdsIfNeeded();
            }
        }

    }

    /**
     * On Fragment resumed
     */
    @Override
    public void onFragmentResume() {

        // Set before anything else so that fetches triggered by the ad check below may insert
        // banners.
        visible = true;

        if (linearLayoutManager != null) {
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            if (wallAdapter != null) {

                for (int i = first; i <= last; i++) {
                    AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(i);
                    if (adViewHelper != null) {
                        adViewHelper.resumeAd();
                    }
                }

            }

            // A resume re-runs the ad check. Its response goes to the listener from the last full
            // reload, which removes the placed banners, keeps the new ones and fetches the wall
            // again with status true.
            if (adManager != null) {

                // channel_id and ad_api_version come from string resources; this same argument set
                // is used by every checkVast call in the class.
                adManager.checkVast("", "wall", "wall",
                        null, 1, myActivity.getResources().getString(R.string.channel_id),
                        WallFragment.this.getResources().getString(R.string.ad_api_version));


            }
        }

    }

    /**
     * Inflate fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_fragment_wall, container, false);
    }

    /**
     * Only delegates to the superclass; all setup happens in onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On Fragment attach to Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // myActivity is set only when the context is an Activity. Almost every method checks it
        // for null and skips its work once the fragment has been detached.
        if (context instanceof Activity) {
            this.myActivity = (Activity) context;
        }
    }

    /**
     * On Fragment detach from Activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that late callbacks see null and do nothing instead of touching a
        // finished activity.
        this.myActivity = null;
    }

    /**
     * On Fragment destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.myActivity = null;
        // Stops the status-polling Timer's thread so it makes no further requests after the
        // fragment is destroyed.
        if (timerVideoStatusCheck != null) {
            timerVideoStatusCheck.cancel();
            timerVideoStatusCheck = null;
        }
    }

    /**
     * On Fragment view created
     */
    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it calls initialize, which creates localStorage, requestHelper
        // and adManager, and it builds the adapter and views that reload and the fetch below
        // depend on.
        initView(view);

        /* Reload wall content */
        reload(true);

        // Besides the ad-driven fetch started by reload, a first page is requested at once with an
        // empty timestamp. Both results go through onWallFetched with status true, where ids
        // already in objectIds are not added twice. The comment flag is true only if the stored
        // setting parses as "true", ignoring case.
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestHelper.fetchChannelWall("", Boolean.parseBoolean(
                            localStorage.getString("settings.wall.comment", "false")), true);
                }
            });

        }
    }

    public Wall.Normal getWallNormalComment() {
        return wallNormalComment;
    }

    /**
     * Called with the updated post after commenting. The write goes to currentPosition, recorded
     * by onCommentClick, so it relies on the list not having shifted since then; a position past
     * the end makes set throw.
     */
    public void setWallNormalComment(final Wall.Normal wallNormalComment) {
        this.wallNormalComment = wallNormalComment;
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the list is the adapter's backing data; the
                    // whole adapter is refreshed, not just this row.
                    WallFragment.this.objects.set(currentPosition, wallNormalComment);
                    WallFragment.this.wallAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Initialize request handler,
     * request handler listener for listening request status,
     * get account information,
     * initialize advertisement model
     */
    private void initialize() {

        // The listener object is built before requestHelper so that it can be passed to
        // setListener when the helper is created below.
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onWallFetched(final ArrayList<Object> list, final String timestamp, final boolean status) {
                super.onWallFetched(list, timestamp, status);

                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The pull-to-refresh spinner is stopped for both full reloads and
                            // load-more pages, whether or not the page adds anything.
                            swipeRefreshLayout.setRefreshing(false);

                            // A page shorter than 13 entries marks the end of the feed. For
                            // example a page of 10 sets noMoreItems, which stops onAtTheEndOfView
                            // from asking for more until a full reload resets it.
                            if (list.size() < 13) {
                                noMoreItems = true;
                            }

                            // reload passes true for a full refresh and false for a load-more
                            // page. True merges new posts at the top and may insert banners; false
                            // appends the page at the bottom.
                            if (status) {

                                // The header row's text comes from the stored wall hashtag and
                                // message settings, read each time a page arrives.
                                Wall.Header header = new Wall.Header(
                                        localStorage.getString("settings.wall.hashtag", ""),
                                        localStorage.getString("settings.wall.message", "")
                                );

                                // On the very first page every post id is registered, then the
                                // header goes to index 0 and the page follows it. This is the only
                                // place the header is added, so it stays first.
                                if (objects.isEmpty()) {

                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i) instanceof Wall.Normal) {
                                            objectIds.put(((Wall.Normal) list.get(i)).getId(), (((Wall.Normal) list.get(i))));
                                        }

                                    }

                                    objects.add(header);
                                    wallAdapter.notifyDataSetChanged();

                                    // Both checks test the same thing; the page is appended only
                                    // when it has entries, after the header has been placed.
                                    if (!list.isEmpty() && list.size() != 0) {
                                        objects.addAll(list);
                                        if (wallAdapter != null) {
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                    }


                                } else {
                                    // The page is walked from last to first and each unseen post
                                    // is inserted at the same slot, so the page order is kept.
                                    // With new posts A, B, C in that order: C goes to slot 1, then
                                    // B pushes it down, then A, leaving A, B, C.
                                    for (int i = (list.size() - 1); i >= 0; i--) {
                                        if (list.get(i) instanceof Wall.Normal) {
                                            if (!objectIds.containsKey(((Wall.Normal) list.get(i)).getId())) {

                                                // Slot 1 is kept for a pinned item or the
                                                // upload-progress header when one is present, so new
                                                // posts go below it at index 2; otherwise they go
                                                // straight under the header at index 1, which is also
                                                // where they go when the header is the only entry.
                                                if (objects.size() > 1 && objects.get(1) instanceof Wall.Normal) {
                                                    if (((Wall.Normal) objects.get(1)).isPinned()) {
                                                        objects.add(2, list.get(i));
                                                    } else {
                                                        objects.add(1, list.get(i));
                                                    }
                                                } else if (objects.size() > 1 && objects.get(1) instanceof Wall.VideoHeader) {
                                                    objects.add(2, list.get(i));
                                                } else {
                                                    objects.add(1, list.get(i));
                                                }


                                                objectIds.put(((Wall.Normal) list.get(i)).getId(), (((Wall.Normal) list.get(i))));
                                                if (wallAdapter != null) {
                                                    wallAdapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                // A post already shown still has its newer copy
                                                // recorded, so the date check after the merge can
                                                // replace the displayed instance.
                                                objectIds.put(((Wall.Normal) list.get(i)).getId(), (((Wall.Normal) list.get(i))));
                                            }
                                        }
                                    }
                                }

                                // Banner insertion depends on visibility and on the banner objects
                                // kept from the last ad response; a null banner is not inserted
                                // and its flag stays false.
                                if (visible) {
                                    if (!googleBannerAdded) {
                                        // With 4 or more entries the first banner goes to index 3,
                                        // below the header and two rows, unless a
                                        // GoogleBanner300x250 is already there. With fewer entries
                                        // it is appended, provided none is in the list; for
                                        // example header plus 2 posts gives size 3 and the banner
                                        // lands at index 3.
                                        if (objects.size() >= 4) {
                                            if (!(objects.get(3) instanceof GoogleBanner300x250)) {
                                                if (googleBanner300x250 != null) {
                                                    objects.add(3, googleBanner300x250);
                                                    if (wallAdapter != null) {
                                                        wallAdapter.notifyDataSetChanged();
                                                    }
                                                    googleBannerAdded = true;
                                                }
                                            }
                                        } else {
                                            // Scans the whole list because a shorter list may
                                            // already hold the banner at its end from an earlier
                                            // page.
                                            boolean isAdded = false;

                                            for (int i = 0; i < objects.size(); i++) {
                                                if (objects.get(i) instanceof GoogleBanner300x250) {
                                                    isAdded = true;
                                                }
                                            }

                                            if (!isAdded) {
                                                if (googleBanner300x250 != null) {
                                                    objects.add(googleBanner300x250);
                                                    if (wallAdapter != null) {
                                                        wallAdapter.notifyDataSetChanged();
                                                    }
                                                    googleBannerAdded = true;
                                                }
                                            }

                                        }
                                    }

                                    // With more than 16 entries the second banner goes to index 16
                                    // unless a GoogleBanner300x250 is there; with exactly 16 it is
                                    // appended, which also puts it at index 16.
                                    if (!googleBannerSecondAdded) {

                                        if (objects.size() >= 16) {

                                            if (objects.size() > 16) {
                                                if (!(objects.get(16) instanceof GoogleBanner300x250)) {
                                                    if (googleBanner300x250Second != null) {
                                                        objects.add(16, googleBanner300x250Second);
                                                        if (wallAdapter != null) {
                                                            wallAdapter.notifyDataSetChanged();
                                                        }
                                                        googleBannerSecondAdded = true;
                                                    }
                                                }
                                            } else {
                                                if (googleBanner300x250Second != null) {
                                                    objects.add(googleBanner300x250Second);
                                                    if (wallAdapter != null) {
                                                        wallAdapter.notifyDataSetChanged();
                                                    }
                                                    googleBannerSecondAdded = true;
                                                }
                                            }

                                        } else {
                                            // Below 16 entries the second banner is appended only
                                            // when no GoogleBanner300x250 is in the list. For
                                            // example 10 entries that already hold the first
                                            // banner give isAdded true, so the second waits for a
                                            // later page.
                                            boolean isAdded = false;

                                            for (int i = 0; i < objects.size(); i++) {
                                                if (objects.get(i) instanceof GoogleBanner300x250) {
                                                    isAdded = true;
                                                }
                                            }

                                            if (!isAdded) {
                                                if (googleBanner300x250Second != null) {
                                                    objects.add(googleBanner300x250Second);
                                                    if (wallAdapter != null) {
                                                        wallAdapter.notifyDataSetChanged();
                                                    }
                                                    googleBannerSecondAdded = true;
                                                }
                                            }

                                        }

                                    }
                                }


                                // Starts status polling for the post in
                                // MainActivity.currentAddedPostId. The first request runs at once,
                                // then one runs every settings.wall.video.duration seconds: the
                                // default "30" gives 30000 ms. A non-numeric setting makes
                                // Integer.parseInt throw. Results come back through
                                // onVideoStatusChanged.
                                if ((MainActivity.isVideoAdded) && (timerVideoStatusCheck == null)) {
                                    timerVideoStatusCheck = new Timer();
                                    timerVideoStatusCheck.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            requestHelper.fetchChannelWallVideoStatus(MainActivity.currentAddedPostId);
                                        }
                                    }, 0, Integer.parseInt(localStorage.getString("settings.wall.video.duration", "30")) * 1000);

                                }

                                if (MainActivity.isVideoUploadingBackground) {
                                    // This timer is not kept in a field. It polls every 500 ms and
                                    // is cancelled below once the background upload has produced a
                                    // URL.
                                    final Timer uploadTimer = new Timer();
                                    uploadTimer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {

                                            // While the upload has no URL, each tick places the
                                            // upload-progress header in slot 1 if the list has
                                            // more than 2 entries and slot 1 is not already a
                                            // VideoHeader; that check stops a new header being
                                            // added every 500 ms.
                                            if (MainActivity.requestHelper.getUploadedVideoUrl() == null && myActivity != null) {

                                                myActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (!objects.isEmpty() && objects.size() > 2) {

                                                            if (!(objects.get(1) instanceof Wall.VideoHeader)) {
                                                                objects.add(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""),
                                                                        localStorage.getString("belroto_user_avatar", ""),
                                                                        "Videonuz yükleniyor!", "", true));
                                                                wallAdapter.notifyDataSetChanged();
                                                            }

                                                        }

                                                    }
                                                });

                                            } else if (MainActivity.requestHelper.getUploadedVideoUrl() != null) {

                                                // Once the URL exists the progress header in slot 1
                                                // is removed on the UI thread, while the save below
                                                // runs on the Timer's own thread.
                                                if(myActivity != null) {
                                                    myActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(!objects.isEmpty() && objects.size() > 2) {
                                                                if (objects.get(1) instanceof Wall.VideoHeader) {
                                                                    objects.remove(1);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }

                                                try {
                                                    // isVideoAdded makes the next fetched page start
                                                    // status polling for the saved post, and clearing
                                                    // the background flag keeps later pages from
                                                    // starting another upload timer.
                                                    MainActivity.isVideoAdded = true;
                                                    MainActivity.isVideoUploadingBackground = false;

                                                    // The post text is the stored current text plus a
                                                    // space and the wall hashtag setting; the access
                                                    // token, user id and wall id all come from local
                                                    // storage and default to empty strings.
                                                    MainActivity.requestHelper.saveWallItem(MainActivity.requestHelper.getUploadedVideoUrl(), null,
                                                            MainActivity.currentWallText + " " + localStorage.getString("settings.wall.hashtag", ""),
                                                            localStorage.getString("belroto_user_accessToken", ""),
                                                            localStorage.getString("belroto_user_id", ""),
                                                            localStorage.getString("settings.wall.id", ""));

                                                    MainActivity.currentWallText = "";

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    // The Timer created above is cancelled here, which
                                                    // stops this task and ends the Timer's thread.
                                                    uploadTimer.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        }
                                    }, 0, 500);
                                }

                            } else {
                                // A load-more page is appended in server order. Posts whose id is
                                // already known are skipped, while non-post entries are appended
                                // without any duplicate check.
                                if (!list.isEmpty() && list.size() != 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i) instanceof Wall.Normal) {
                                            if (!objectIds.containsKey(((Wall.Normal) list.get(i)).getId())) {
                                                objects.add(list.get(i));
                                                objectIds.put(((Wall.Normal) list.get(i)).getId(), (((Wall.Normal) list.get(i))));
                                                wallAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            objects.add(list.get(i));
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            // Sync pass run after either kind of page: an entry whose date differs
                            // from its mapped copy is replaced. For example a post shown with date
                            // d1 that arrives again with d2 has d2 in the map, so the row is
                            // swapped for the new instance.
                            if (!objects.isEmpty()) {
                                for (int i = 0; i < objects.size(); i++) {
                                    if (objects.get(i) instanceof Wall.Normal) {
                                        if (objectIds.containsKey(((Wall.Normal) objects.get(i)).getId())) {

                                            if (!((Wall.Normal) objects.get(i)).getDate().equals(
                                                    (objectIds.get(((Wall.Normal) objects.get(i)).getId())).getDate())) {
                                                objects.set(i, objectIds.get(((Wall.Normal) objects.get(i)).getId()));
                                            }

                                        }
                                    }
                                }

                                // Reload detaches the scroll listener and the adapter listener,
                                // and they are attached again here once the list is non-empty, so
                                // scroll handling and end-of-list loading stay off from the start
                                // of a full reload until its first non-empty result.
                                recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
                                wallAdapter.notifyDataSetChanged();
                                wallAdapter.setListener(WallFragment.this);
                            }

                            // Kept as the cursor for the next load-more request; reload(false)
                            // passes it to fetchChannelWall, while full reloads send an empty
                            // string.
                            latestTs = timestamp;

                        }
                    });

                }

            }

            // Makes no list change; a deleted post leaves the list through deleteItemFromList,
            // using the entry recorded in onDeleteClick.
            @Override
            public void onDeleteFinished() {
                super.onDeleteFinished();
            }

            @Override
            public void onVideoStatusChanged(final String status, final String sentAt) {
                // Status strings other than "active", "inprogress" and "error" are stored but do
                // not change the list.
                super.onVideoStatusChanged(status, sentAt);

                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoStatus = status;
                            videoSentAt = sentAt;

                            // Slot 1 is where the progress header lives, so nothing is done until
                            // the list holds at least the header row and one more entry.
                            if (objects.size() > 1) {
                                switch (status) {
                                    // Activity.runOnUiThread runs a task at once when already on
                                    // the UI thread, so this nested call runs straight away.
                                    case "active":
                                        if (myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On "active" polling stops, every VideoHeader is
                                                    // removed and a full reload brings the processed
                                                    // video in as a normal post.
                                                    MainActivity.isVideoAdded = false;

                                                    if (timerVideoStatusCheck != null) {
                                                        timerVideoStatusCheck.cancel();
                                                        timerVideoStatusCheck = null;
                                                    }

                                                    for (int i = 0; i < objects.size(); i++) {
                                                        if (objects.get(i) instanceof Wall.VideoHeader) {
                                                            objects.remove(i);
                                                            if (wallAdapter != null) {
                                                                wallAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }

                                                    reload(true);
                                                }
                                            });
                                        }
                                        break;
                                    case "inprogress":

                                        // "inprogress" inserts the preparing header at slot 1, or
                                        // replaces the one already there, so repeated polls keep a
                                        // single header while updating its sent-at value.
                                        if (!(objects.get(1) instanceof Wall.VideoHeader)) {
                                            objects.add(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""),
                                                    localStorage.getString("belroto_user_avatar", ""),
                                                    "Videonuz hazırlanıyor!", sentAt, true));
                                            wallAdapter.notifyDataSetChanged();
                                        } else {
                                            objects.set(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""),
                                                    localStorage.getString("belroto_user_avatar", ""),
                                                    "Videonuz hazırlanıyor!", sentAt, true));
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    case "error":

                                        // "error" uses the same slot rule with an error message
                                        // and false as the last argument, leaving one error header
                                        // at slot 1.
                                        if (!(objects.get(1) instanceof Wall.VideoHeader)) {
                                            objects.add(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""),
                                                    localStorage.getString("belroto_user_avatar", ""),
                                                    "Video yüklenirken bir hata oluştu!", sentAt, false));
                                            wallAdapter.notifyDataSetChanged();
                                        } else {
                                            objects.set(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""),
                                                    localStorage.getString("belroto_user_avatar", ""),
                                                    "Video yüklenirken bir hata oluştu!", sentAt, false));
                                            wallAdapter.notifyDataSetChanged();
                                        }

                                        // Polling stops after an error, so the error header stays
                                        // until it is deleted through onDeleteClick or removed by
                                        // cancelVideoLayout.
                                        if (myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (timerVideoStatusCheck != null) {
                                                        timerVideoStatusCheck.cancel();
                                                        timerVideoStatusCheck = null;
                                                    }
                                                }
                                            });
                                        }

                                        break;
                                    // Any other status leaves the list as it is.
                                    default:
                                        break;
                                }

                            }

                        }
                    });
                }
            }

        };

        /* Mission critical - Initialize and get main request handler from MainActivity */
        if (myActivity != null) {

            /* Get local storage as helper for save data for later usage */
            if (localStorage == null) {
                // These shared objects come from the application instance and are fetched only
                // when still null, so a recreated view reuses them. The cast assumes the
                // application class is PartnerApplication.
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
            }

            /* Get main non blocking and asynchronous network request client */
            if (client == null) {
                client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
            }

            /* Get utility layer for analytics */
            if (utils == null) {
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            }

            // The helper is made only once; later calls keep the first one and its listener
            // binding.
            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                requestHelper.setListener(requestHelperListener);
            }

            if (myActivity != null) {
                // AdManager setup: an empty VNET_AD gives two empty strings, a VNET_HOST of "home"
                // gives "home" with the stored ad value, and any other host is passed with the ad
                // value. reload repeats this choice when adManager is null, but this method
                // replaces any existing instance.
                if (localStorage.getString("VNET_AD", "").equals("")) {
                    adManager = new AdManager("", "", myActivity, client, myActivity,
                            localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                            ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    if (localStorage.getString("VNET_HOST", "").equals("home")) {
                        adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity,
                                localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                                ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    } else {
                        adManager = new AdManager(localStorage.getString("VNET_HOST", ""),
                                localStorage.getString("VNET_AD", ""), myActivity, client, myActivity,
                                localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                                ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    }
                }

            }

        }

    }

    /**
     * Initialize actions for listen to user actions on user interface elements
     */
    public void initializeActions() {

        // Uses localStorage, so initialize must have set it, which it does only with an attached
        // activity. Either setting exactly "false" selects the normal layouts; missing settings
        // read as "" and select the virtual ones.
        if (localStorage.getString("settings.virtualItem.status", "").equals("false")
                || localStorage.getString("settings.virtualItem.wall", "").equals("false")) {
            clickMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        // Each click builds a new WallUserInterface around MainActivity's shared
                        // auth client and passes the fragment's own request helper.
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickMessage(myActivity, requestHelper);
                    }

                }
            });

            clickPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickPhoto(myActivity, requestHelper);
                    }

                }
            });

            clickVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickVideo(myActivity, requestHelper);
                    }

                }
            });
        } else {

            clickVirtualMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickMessage(myActivity, requestHelper);
                    }

                }
            });

            clickVirtualVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickVideo(myActivity, requestHelper);
                    }

                }
            });


            clickVirtualPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickPhoto(myActivity, requestHelper);
                    }

                }
            });

            clickVirtualLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        // The virtual action receives MainActivity's shared request helper rather
                        // than this fragment's.
                        wallUserInterface.onClickVirtual(myActivity, MainActivity.requestHelper);
                    }

                }
            });


        }

        /* List handler or refresh list listener */
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The spinner is started here directly because reload(true) starts it
                            // only when the list is empty.
                            swipeRefreshLayout.setRefreshing(true);
                            topLayout.setVisibility(View.GONE);
                            topVirtualLayout.setVisibility(View.GONE);

                            // Two analytics events are sent for each pull, before the reload
                            // starts.
                            utils.getGemius().sendGemiusSecondTrack();
                            utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "wall");

                            reload(true);

                            // A second ad check follows the one inside reload, so one pull can
                            // trigger two ad responses, each of which starts a wall fetch.
                            if (latestTs != null) {
                                if (adManager != null) {
                                    if (myActivity != null) {
                                        adManager.checkVast("", "wall", "wall",
                                                null, 1, myActivity.getResources().getString(R.string.channel_id),
                                                WallFragment.this.getResources().getString(R.string.ad_api_version));
                                    }
                                }
                            }

                        }
                    });
                }
            }
        });

    }

    /**
     * @param view Fragment root view
     */
    private void initView(View view) {

        /* Initialize UI models and data */
        initialize();

        /* Initialize list handler */
        if (myActivity != null) {
            // The adapter gets the same objects list instance, which is why the code changes the
            // list and then calls notifyDataSetChanged. Without an attached activity none of the
            // list views are built and recyclerView stays null.
            wallAdapter = new WallAdapter(myActivity, objects, localStorage, utils);
            linearLayoutManager = new LinearLayoutManager(myActivity);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(linearLayoutManager);

            // Adds 15 units of vertical space between rows.
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
            recyclerView.setAdapter(wallAdapter);
        }

        /* Initialize scroll listener for list arrangement */
        recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            // The listener is built here but not attached; onWallFetched adds it once the list has
            // content.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, final int dy) {
                // Activity.runOnUiThread runs immediately on the UI thread, where onScrolled is
                // delivered, so this work is done inline on each scroll event.
                super.onScrolled(recyclerView, dx, dy);

                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int first = linearLayoutManager.findFirstVisibleItemPosition();
                            int last = linearLayoutManager.findLastVisibleItemPosition();

                            // Skips layouts with nothing visible, where both positions are -1.
                            if ((first >= 0) && (last >= 0) && (!objects.isEmpty())) {

                                // Positions index straight into objects, so rows not of type
                                // Wall.Normal, such as the header or banners, leave the tracked
                                // posts unchanged.
                                if (objects.get(first) instanceof Wall.Normal) {
                                    wallNormalFirst = (Wall.Normal) objects.get(first);
                                }

                                if (objects.get(last) instanceof Wall.Normal) {
                                    wallNormalLast = (Wall.Normal) objects.get(last);
                                }

                                // When the first visible row is the last entry, only that entry's
                                // ad is touched, reloaded if expired and resumed otherwise.
                                if (first == (objects.size() - 1)) {
                                    AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(objects.size() - 1);
                                    if (adViewHelper != null) {

                                        if (adViewHelper.isExpired()) {
                                            adViewHelper.reloadExpiredAd();
                                        } else {
                                            adViewHelper.resumeAd();
                                        }

                                    }
                                } else {

                                    // Otherwise every ad is paused except the visible ones. With
                                    // 20 entries, first 3 and last 5: pause 19, pause 0 to 2,
                                    // resume or reload 3 to 5, pause 6 to 19, so a visible last
                                    // entry ends up resumed again.
                                    AdViewHelper adViewHelperLast = wallAdapter.getAdViewHelperForPosition(objects.size() - 1);
                                    if (adViewHelperLast != null) {
                                        adViewHelperLast.pauseAd();
                                    }

                                    for (int i = 0; i < first; i++) {
                                        AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(i);
                                        if (adViewHelper != null) {
                                            adViewHelper.pauseAd();
                                        }
                                    }


                                    for (int i = first; i <= last; i++) {
                                        AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(i);
                                        if (adViewHelper != null) {

                                            if (adViewHelper.isExpired()) {
                                                adViewHelper.reloadExpiredAd();
                                            } else {
                                                adViewHelper.resumeAd();
                                            }

                                        }
                                    }

                                    for (int i = (last + 1); i < objects.size(); i++) {
                                        AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(i);
                                        if (adViewHelper != null) {
                                            adViewHelper.pauseAd();
                                        }
                                    }

                                }


                                try {
                                    // Any exception from the playback calls below is caught and
                                    // ignored, so scroll handling goes on to the top-bar update.
                                    if (dy < 0) {

                                        // A negative dy means scrolling up. With a single visible
                                        // row its post plays muted; getDuration returns -1 while
                                        // the media has no duration available, so playback is
                                        // deferred to the onPrepared callback.
                                        if (first == last) {

                                            if (wallNormalFirst != null) {
                                                if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                                            mediaPlayer.start();
                                                        }
                                                    });

                                                } else {
                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.start();
                                                }
                                            }

                                        } else {

                                            // Scrolling up with several rows visible plays the top
                                            // post muted, starting at once or on prepare as above.
                                            if (wallNormalFirst != null) {
                                                if ((wallNormalFirst.mediaPlayer != null)) {
                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                                        wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                                mediaPlayer.start();
                                                            }
                                                        });
                                                    } else {
                                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalFirst.mediaPlayer.start();
                                                    }
                                                }
                                            }

                                            // The bottom post's player is paused when the top post
                                            // is a video, so only the upper one keeps playing.
                                            if ((wallNormalLast != null) && (wallNormalFirst != null)) {
                                                if ((wallNormalLast.mediaPlayer != null) && wallNormalFirst.isVideo) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalLast.imgVideoLoading.clearAnimation();
                                                    wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalLast.mediaPlayer.pause();
                                                }
                                            }

                                        }

                                    } else {

                                        // Scrolling down or a zero dy uses the same single-row
                                        // rule as scrolling up.
                                        if (first == last) {


                                            if (wallNormalFirst != null) {
                                                if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                                            mediaPlayer.start();
                                                        }
                                                    });

                                                } else {
                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.start();
                                                }
                                            }

                                        } else {

                                            // With several rows visible while scrolling down, the
                                            // bottom post plays muted, at once or on prepare.
                                            if (wallNormalLast != null) {
                                                if (wallNormalLast.mediaPlayer != null) {

                                                    if (wallNormalLast.mediaPlayer.getDuration() == -1) {
                                                        wallNormalLast.setSoundOn(false);
                                                        wallNormalLast.imgVideoLoading.clearAnimation();
                                                        wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalLast.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                                mediaPlayer.start();
                                                            }
                                                        });
                                                    } else {
                                                        wallNormalLast.setSoundOn(false);
                                                        wallNormalLast.imgVideoLoading.clearAnimation();
                                                        wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalLast.mediaPlayer.start();
                                                    }

                                                }
                                            }

                                            // Here the test is on the bottom post being a video,
                                            // and the top post's player is paused, so the lower
                                            // video plays alone.
                                            if ((wallNormalLast != null) && (wallNormalFirst != null)) {
                                                if ((wallNormalFirst.mediaPlayer != null) && wallNormalLast.isVideo) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.pause();
                                                }
                                            }

                                        }


                                    }
                                } catch (Exception e) {
                                    //DO Nothing
                                }

                                // The compose bar appears once the first visible row is not row 0
                                // and hides again at the very top; which bar is used follows the
                                // virtual-item settings.
                                if (!objects.isEmpty()) {
                                    if (first != 0) {

                                        if ((localStorage.getString("settings.virtualItem.status", "").equals("false"))
                                                || (localStorage.getString("settings.virtualItem.wall", "").equals("false"))) {
                                            topLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            topVirtualLayout.setVisibility(View.VISIBLE);
                                        }

                                    } else {

                                        if ((localStorage.getString("settings.virtualItem.status", "").equals("false"))
                                                || (localStorage.getString("settings.virtualItem.wall", "").equals("false"))) {
                                            topLayout.setVisibility(View.GONE);
                                        } else {
                                            topVirtualLayout.setVisibility(View.GONE);
                                        }

                                    }

                                    // The video layout is hidden unless settings.wall.video holds
                                    // something other than "false"; a missing setting reads as
                                    // "false". Nothing here makes it visible again.
                                    if (localStorage.getString("settings.wall.video", "false").equals("false")) {
                                        clickVideoLayout.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    });
                }
            }
        };

        /* InitializeActivity swipe refresh layout for enable pull handle for refresh list content */
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        /* InitializeActivity user interface components */
        clickPhotoLayout = (RelativeLayout) view.findViewById(R.id.clickPhotoLayout);
        clickVideoLayout = (RelativeLayout) view.findViewById(R.id.clickVideoLayout);
        clickMessageLayout = (RelativeLayout) view.findViewById(R.id.clickMessageLayout);
        clickVirtualPhotoLayout = (RelativeLayout) view.findViewById(R.id.clickVirtualPhotoLayout);
        clickVirtualVideoLayout = (RelativeLayout) view.findViewById(R.id.clickVirtualVideoLayout);
        clickVirtualLayout = (RelativeLayout) view.findViewById(R.id.clickVirtualLayout);
        clickVirtualMessageLayout = (RelativeLayout) view.findViewById(R.id.clickVirtualMessageLayout);
        topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
        topVirtualLayout = (LinearLayout) view.findViewById(R.id.topVirtualLayout);

        // Both bars start hidden. initializeActions runs after every view lookup because it
        // attaches listeners to these fields.
        topLayout.setVisibility(View.GONE);
        topVirtualLayout.setVisibility(View.GONE);

        /* InitializeActivity user actions */
        initializeActions();
    }

    /**
     * Scroll to list top
     */
    public void scrollToTop() {
        // Smooth-scrolls to row 0, the header; it does nothing without an attached activity.
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Delete item from list in if post deletion is success in order to update wall
     */
    public void deleteItemFromList() {
        // The entry recorded in onDeleteClick before the popup opened is removed by identity, so
        // list changes while the popup is open do not shift it.
        objects.remove(deleteItem);
        // Not posted to the UI thread, so callers must already be on it. If deleteItem is null, or
        // the entry is no longer in the list, remove changes nothing.
        wallAdapter.notifyDataSetChanged();
    }

    /**
     * Load sponsored pinned item view in the ad web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void sendView() {

        // Only a pinned post reported through onPinnedItemFound and marked sponsored is loaded,
        // with its view content going into MainActivity's shared ad web view on a #EEEEEE
        // background.
        if (wallNormal != null && wallNormal.sponsored) {
            try {

                if (myActivity != null) {
                    utils.getAdWebViewLoader().loadWebView(
                            myActivity, MainActivity.adWebView,
                            wallNormal.getView(),
                            "#EEEEEE");
                }

            } catch (Exception e) {
                // Failures reach ACRA only when the crash-reporting setting is exactly "all"; an
                // empty or any other value drops the exception silently.
                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
        }

    }

    /**
     * Reload list content,
     * Initiate advertisement request with passed parameters
     *
     * @param status Status of request
     */
    public void reload(final boolean status) {


        // A full reload shows the spinner only for an empty list, since a pull has already started
        // it.
        if (status) {
            if (objects.isEmpty()) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            // Resetting noMoreItems lets end-of-list loading work again after the feed is
            // refreshed.
            noMoreItems = false;
            if (wallAdapter != null) {
                wallAdapter.setListener(null);
            }

            // Scroll handling and adapter callbacks stay detached until onWallFetched reattaches
            // them with a non-empty list.
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(recyclerViewOnScrollListener);
            }


            // Creates the ad manager with the same host and ad-value choice as initialize, but
            // only when none exists yet.
            if (adManager == null) {

                if (myActivity != null) {
                    if (localStorage.getString("VNET_AD", "").equals("")) {
                        adManager = new AdManager("", "", myActivity, client, myActivity,
                                localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                                ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    } else {
                        if (localStorage.getString("VNET_HOST", "").equals("home")) {
                            adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity,
                                    localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                                    ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                        } else {
                            adManager = new AdManager(localStorage.getString("VNET_HOST", ""),
                                    localStorage.getString("VNET_AD", ""), myActivity, client, myActivity,
                                    localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),
                                    ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                        }
                    }

                }

            }

            // Set on each full reload; the status captured here is passed to every fetch the
            // callbacks start, and in this class only reload(true) reaches this branch.
            adManager.setRequestListener(new AdManager.Listener() {
                @Override
                public void onResponse(ArrayList<Object> objects) {

                    // A reply that arrives after detach skips the banner cleanup.
                    if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The parameter named objects shadows the field, hence
                            // WallFragment.this.objects. Placed banners are removed and their
                            // flags reset so that the next page inserts the newly received ones.
                            for (int i = 0; i < WallFragment.this.objects.size(); i++) {
                                if (WallFragment.this.objects.get(i) instanceof GoogleBanner300x250) {
                                    WallFragment.this.objects.remove(i);
                                    googleBannerAdded = false;
                                    if (wallAdapter != null) {
                                        wallAdapter.notifyDataSetChanged();
                                    }
                                } else if (WallFragment.this.objects.get(i) instanceof GoogleBanner300x250Bottom) {
                                    WallFragment.this.objects.remove(i);
                                    googleBannerSecondAdded = false;
                                    if (wallAdapter != null) {
                                        wallAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        }
                    });
                    }

                    // The banner fields are assigned on the callback thread before the fetch is
                    // posted, and the removal above was posted earlier, so the UI thread strips
                    // old banners before the fetch request runs.
                    if (objects.size() > 0) {
                        for (int i = 0; i < objects.size(); i++) {
                            if (objects.get(i) instanceof GoogleBanner300x250) {
                                googleBanner300x250 = (GoogleBanner300x250) objects.get(i);
                            }

                            if (objects.get(i) instanceof GoogleBanner300x250Bottom) {
                                googleBanner300x250Second = (GoogleBanner300x250Bottom) objects.get(i);
                            }

                            // An interstitial is loaded only when the loader holds none yet; later
                            // responses leave an existing one in place.
                            if (objects.get(i) instanceof Interstitial) {
                                if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                                    final Interstitial interstitial = (Interstitial) objects.get(i);
                                    if (myActivity != null) {
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdGoogleInterstitialLoader.requestAndLoad(myActivity, interstitial);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // The wall is fetched whether or not the response held any ads.
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), status);
                                }
                            });

                        }

                    } else {
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), status);
                                }
                            });

                        }

                    }

                }

                // Load timing is ignored.
                @Override
                public void adDataLoad(long loadTimeMillis) {

                }

                // On ad failure, or on error below, the wall is still fetched; banners kept from
                // an earlier response stay available for insertion.
                @Override
                public void onFailure() {

                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), status);
                            }
                        });

                    }

                }

                @Override
                public void onError() {

                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), status);
                            }
                        });

                    }

                }
            });

            // The fetch itself happens in the callbacks above, so nothing loads if checkVast never
            // reports back.
            if (myActivity != null) {
                adManager.checkVast("", "wall", "wall", null, 1, myActivity.getResources().getString(R.string.channel_id),
                        myActivity.getResources().getString(R.string.ad_api_version));
            }
        } else {
            // Load-more skips the ad check and asks for the page after latestTs.
            if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHelper.fetchChannelWall(latestTs, Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), status);
                    }
                });

            }

        }

    }

    /**
     * Stop videos of the first and last visible items
     */
    public void muteVideos() {

        // stop is used, not pause, and MediaPlayer needs to be prepared again after stop before it
        // can start. Each post has its own try so a failure on the first still lets the last be
        // stopped.
        try {
            if (wallNormalFirst != null) {
                if (wallNormalFirst.isVideo) {
                    try {
                        if (wallNormalFirst.mediaPlayer != null) {
                            wallNormalFirst.mediaPlayer.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The same rule applies to the bottom tracked post; both may be the same object when
            // one row fills the screen.
            if (wallNormalLast != null) {
                if (wallNormalLast.isVideo) {
                    try {
                        if (wallNormalLast.mediaPlayer != null) {
                            wallNormalLast.mediaPlayer.stop();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Kept for sendView, which loads it only if sponsored.
     */
    @Override
    public void onPinnedItemFound(Wall.Normal wallNormal) {
        this.wallNormal = wallNormal;
    }

    @Override
    public void onAtTheEndOfView() {
        // More items are requested only while the feed has not ended and the list holds more than
        // 14 entries; for example header plus 13 posts gives 14 and loads nothing.
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // noMoreItems is set by a short page and cleared by reload(true).
                    if (!noMoreItems) {
                        if (objects.size() > 14) {
                            utils.getGoogleAnalytics().sendEventAnalytics("load_more", "wall");
                            reload(false);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onLikeClick(final String id) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id != null) {
                        // The stored "<id>_like" entry decides the action: empty sends like,
                        // anything else sends unlike. A null id sends nothing.
                        if (localStorage.getString(id + "_like", "").equals("")) {
                            MainActivity.requestHelper.like("wall", "like", id, null);
                        } else {
                            MainActivity.requestHelper.like("wall", "unlike", id, null);
                        }
                    }
                }
            });

        }

    }

    @Override
    public void onItemClicked(final String type, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case "pinned":
                            // The cast assumes the row at position is a Wall.Normal. A post
                            // without a redirection does nothing.
                            Wall.Normal wallNormal = (Wall.Normal) objects.get(position);
                            if (wallNormal.getRedirection() != null && myActivity != null) {

                                try {
                                    MainActivity.resolveScheme(wallNormal.getRedirection(), myActivity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                /* Track click of the pinned item */
                                if (!wallNormal.getRedirection().contains("http")) {
                                    // The click URL is requested only when the redirection does
                                    // not contain "http" anywhere in it.
                                    SingleRequestClient singleRequestClient = new SingleRequestClient(myActivity);
                                    singleRequestClient.execute(wallNormal.click);
                                }
                            }
                            break;
                        case "clickMessage":

                            // These three cases open the same compose flows as the header layouts,
                            // using the fragment's own request helper.
                            if (myActivity != null) {
                                WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                                wallUserInterface.onClickMessage(myActivity, requestHelper);
                            }
                            break;
                        case "clickPhoto":
                            if (myActivity != null) {
                                WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                                wallUserInterface.onClickPhoto(myActivity, requestHelper);
                            }
                            break;
                        case "clickVideo":
                            if (myActivity != null) {
                                WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                                wallUserInterface.onClickVideo(myActivity, requestHelper);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    @Override
    public void onVirtualItemClick() {
        // Unlike the other callbacks this one runs directly, without a myActivity check or
        // runOnUiThread.
        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
        wallUserInterface.onClickVirtual(myActivity, MainActivity.requestHelper);
    }

    @Override
    public void onHateClick(final String id) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id != null) {
                        // Mirrors onLikeClick with the "<id>_hate" key and the hate and unhate
                        // actions.
                        if (localStorage.getString(id + "_hate", "").equals("")) {
                            MainActivity.requestHelper.hate("wall", "hate", id);
                        } else {
                            MainActivity.requestHelper.hate("wall", "unhate", id);
                        }
                    }
                }
            });

        }

    }

    @Override
    public void onCommentClick(final Wall.Normal wallNormal, final String type, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The post and its row position are kept so that setWallNormalComment can
                    // write the updated post back into the same slot.
                    WallFragment.this.wallNormalComment = wallNormal;
                    currentPosition = position;

                    // CommentActivity receives the source "wall", the post id and the type given
                    // by the adapter.
                    Intent intent = new Intent(myActivity, CommentActivity.class);
                    intent.putExtra("from", "wall");
                    intent.putExtra("id", wallNormal.getId());
                    intent.putExtra("type", type);
                    myActivity.startActivity(intent);
                }
            });

        }

    }

    @Override
    public void onAdFailed(final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Google banner rows of the three sizes are removed when their ad fails,
                        // and an Item.AdBanner row only when its isGoogleAd flag is set; other ad
                        // rows remain. A position out of range throws and is reported only under
                        // the "all" setting.
                        if ((objects.get(position) instanceof GoogleBanner300x250)
                                || (objects.get(position) instanceof GoogleBanner320x50)
                                || (objects.get(position) instanceof GoogleBanner320x100)) {

                            objects.remove(position);
                            wallAdapter.notifyDataSetChanged();

                        } else if (objects.get(position) instanceof Item.AdBanner) {
                            if (((Item.AdBanner) objects.get(position)).isGoogleAd) {
                                objects.remove(position);
                                wallAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                ACRA.getErrorReporter().handleException(e);
                            }
                        }
                    }
                }
            });

        }

    }

    @Override
    public void onAdLoaded(final int position) {
        // Runs on the caller's thread and uses linearLayoutManager without a null check, so it
        // needs initView to have built the list.
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        AdViewHelper adViewHelper = wallAdapter.getAdViewHelperForPosition(position);

        // Every loaded ad is started, then paused at once if its row is outside the visible range;
        // for example position 8 with rows 2 to 5 visible is paused.
        boolean isOnView = (first <= position) && (last >= position);
        if (adViewHelper != null) {
            adViewHelper.startAd();
            if (!isOnView) {
                adViewHelper.pauseAd();
            }
        }

    }

    @Override
    public void onDeleteClick(final String postId, final String type, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A progress header is deleted locally: the video flag is cleared, the row
                    // removed and polling stopped, with no request to the server.
                    if ((objects.get(position) instanceof Wall.VideoHeader)) {
                        MainActivity.isVideoAdded = false;
                        objects.remove(position);
                        wallAdapter.notifyDataSetChanged();

                        if (timerVideoStatusCheck != null) {
                            timerVideoStatusCheck.cancel();
                            timerVideoStatusCheck = null;
                        }
                    } else {
                        // Any other row is remembered for deleteItemFromList before the
                        // confirmation popup opens.
                        deleteItem = objects.get(position);

                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "delete_post_click");

                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        // The popup receives this fragment and the post id; removing the row is
                        // left to deleteItemFromList.
                        wallUserInterface.showWallDeletePopup(myActivity, requestHelper, WallFragment.this, postId);

                    }
                }
            });

        }

    }

    public void cancelVideoLayout() { // Cancel the video status checker and remove video headers from the list

        try {
            // Clearing the flag keeps the next fetched page from starting status polling again.
            MainActivity.isVideoAdded = false;

            if (timerVideoStatusCheck != null) {

                timerVideoStatusCheck.cancel();
                timerVideoStatusCheck = null;
            }

            // Rows are removed on the calling thread while the adapter refresh is posted through
            // getActivity rather than myActivity.
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) instanceof Wall.VideoHeader) {
                    objects.remove(i);

                    // Without an activity the rows are still removed but no adapter refresh is
                    // posted.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (wallAdapter != null) {
                                    wallAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

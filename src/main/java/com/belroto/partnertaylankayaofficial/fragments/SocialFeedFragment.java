/*
 * Shows a paged, pull-to-refresh list of social feed posts, or blog posts when the blog flag is
 * set, mixed with banner ad objects in one RecyclerView. The view setup gets the shared services,
 * builds a fetch listener and an AdManager, then calls reload(true). For non-blog lists, reload
 * waits for the AdManager response or failure before it calls loadData(1); blog lists load at
 * once. Each RequestHelper result goes through the fetch listener, which merges posts into
 * socialFeedItems, the list the adapter also reads, removes repeats through the socialFeedIds map,
 * and inserts up to two banners. Scroll, lifecycle and adapter callbacks start, pause, resume or
 * remove ads by list position, and click callbacks open videos through MainActivity's static
 * members or a web view.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belroto.partnertaylankayaofficial.adapters.SocialFeedAdapter;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.fragment.FragmentLifeCycle;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * The fragment is the adapter's Listener for clicks, end-of-list, ad-loaded and ad-failed events,
 * and a FragmentLifeCycle so its host can report when the page is shown or hidden.
 */
public class SocialFeedFragment extends Fragment implements SocialFeedAdapter.Listener, FragmentLifeCycle {
    PullRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    SocialFeedAdapter socialFeedAdapter;

    RequestHelper requestHelper;
    Utils utils;
    LocalStorage localStorage;

    OkHttpClient client;

    /**
     * These flags mark that the first or second banner has been inserted. setCurrentSocial resets
     * them, and each AdManager response resets them when it removes banners, so the next fetch
     * result can insert the banners again.
     */
    boolean googleBannerAdded = false;
    boolean googleBannerSecondAdded = false;

    /**
     * These hold the banner objects from the latest AdManager response. The fetch listener inserts
     * them only when they are non-null.
     */
    GoogleBanner300x250 googleBanner300x250;
    GoogleBanner300x250Bottom googleBanner300x250Second;

    AdManager adManager;

    /**
     * Blog mode uses the blog endpoint and the "blog" adapter type, skips every ad step and
     * checkVast call, and tags comment intents with "blog".
     */
    boolean isBlog = false;
    /**
     * The filter is one of "all", "facebook", "belroto", "instagram" or "twitter". "all" is sent
     * as an empty filter string, and any other value sends no request.
     */
    String currentSocial = "all";

    /**
     * onCommentClick sets these two fields, and setSocialFeedItem later uses them to write an
     * updated post back into the same list slot.
     */
    SocialFeedItem socialFeedItem;
    int currentPosition = 0;

    /**
     * initView replaces this list with a new one and passes it to the adapter. Any change here is
     * what the adapter shows once it is notified.
     */
    ArrayList<Object> socialFeedItems = new ArrayList<>();
    /**
     * Maps each post id to a post object. It blocks duplicate ids when pages are merged and
     * supplies the replacement when a listed post's date differs.
     */
    HashMap<String, SocialFeedItem> socialFeedIds = new HashMap<>();

    /**
     * This is true only between onFragmentResume and onFragmentPause. It starts as false, so
     * banners are inserted only after the host has reported the page as shown.
     */
    boolean visible;
    /**
     * Takes the measured height of MainActivity.metaBallMenu, which reload applies as the bottom
     * margin of mainLayout.
     */
    int height = 0;

    RelativeLayout mainLayout, loadingLayout;
    /**
     * Set when a fetched page has fewer than 13 entries. While it is true, onAtTheEndOfView loads
     * no more pages.
     */
    boolean noMoreItems = false;
    /**
     * Makes sure the bottom-margin adjustment in reload is applied only once.
     */
    boolean heightSet = false;

    Activity myActivity;
    RequestHelperListener requestHelperListener;

    /**
     * The last page requested by reload(false). It starts at 1 and only setCurrentSocial sets it
     * back to 1.
     */
    int page = 1;

    /**
     * Pauses only the ads in the visible range, because the scroll listener has already paused the
     * off-screen ones. It then lets the adapter drop any ads it needs to invalidate.
     */
    @Override
    public void onFragmentPause() {
        visible = false;
        if (linearLayoutManager != null) {
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (socialFeedAdapter != null) {
                // Will pause visible ads
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    AdViewHelper helper = socialFeedAdapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.pauseAd();
                    }
                }

                socialFeedAdapter.invalidateAdsIfNeeded();
            }
        }
    }

    /**
     * Resumes the visible ads, using the same position range as onFragmentPause, then starts a
     * checkVast request for non-blog feeds.
     */
    @Override
    public void onFragmentResume() {
        visible = true;
        if (linearLayoutManager != null) {
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (socialFeedAdapter != null) {
                // Will resume visible ads
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    AdViewHelper helper = socialFeedAdapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.resumeAd();
                    }
                }
            }
        }

        if (adManager != null && !isBlog && myActivity != null) {
            // The channel id and API version come from string resources. Neither is stored in this
            // fragment.
            adManager.checkVast("", "socialfeed", "socialfeed", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
        }
    }

    public boolean isBlog() {
        return isBlog;
    }

    public void setBlog(boolean blog) {
        isBlog = blog;
    }

    /**
     * Keeps the host Activity for runOnUiThread calls. Most callbacks check myActivity first and
     * do nothing once it has been cleared.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            myActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        myActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        myActivity = null;
    }

    /**
     * Builds the fetch listener before creating the RequestHelper, so setListener receives a
     * non-null listener. If myActivity is null at this point, only the listener is built and
     * requestHelper, utils and the AdManager stay unset.
     */
    public void initialize() {
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onSocialFeedFetched(final ArrayList<Object> socialFeedItemsFetched, final int page) {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);

                            // The page size counts ads and other non-post objects too. For
                            // example, 12 fetched entries set noMoreItems to true, while 13 leave
                            // paging on.
                            noMoreItems = socialFeedItemsFetched.size() < 13;

                            if (page == 1) {
                                // This is a first load into an empty list: every fetched object is
                                // appended in order, and every post is also recorded under its id.
                                if (socialFeedItems.isEmpty()) {
                                    for (int i = 0; i < socialFeedItemsFetched.size(); i++) {
                                        if (socialFeedItemsFetched.get(i) instanceof SocialFeedItem) {
                                            socialFeedIds.put(((SocialFeedItem) socialFeedItemsFetched.get(i)).getId(), (SocialFeedItem) socialFeedItemsFetched.get(i));
                                        }

                                    }

                                    if (!socialFeedItemsFetched.isEmpty() && socialFeedItemsFetched.size() != 0) {
                                        socialFeedItems.addAll(socialFeedItemsFetched);
                                        socialFeedAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Refresh on a non-empty list: the new items are walked from
                                    // the end and each unseen one is inserted at the top of the
                                    // list. The reverse walk keeps the new items in fetched
                                    // order. Non-feed objects are always inserted, so
                                    // repeated refreshes can stack them. Example: fetched [A,B,C]
                                    // where only A is new puts A at 0 and leaves B and C in place.
                                    for (int i = socialFeedItemsFetched.size() - 1; i >= 0; i--) {
                                        if (socialFeedItemsFetched.get(i) instanceof SocialFeedItem) {
                                            if (!socialFeedIds.containsKey(((SocialFeedItem) socialFeedItemsFetched.get(i)).getId())) {
                                                socialFeedItems.add(0, socialFeedItemsFetched.get(i));
                                                socialFeedIds.put(((SocialFeedItem) socialFeedItemsFetched.get(i)).getId(), (SocialFeedItem) socialFeedItemsFetched.get(i));
                                                socialFeedAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            socialFeedItems.add(0, socialFeedItemsFetched.get(i));
                                            socialFeedAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                // For later pages, a post is appended only if its id is not
                                // already in the map, so a post repeated across pages is shown
                                // once. Non-post objects are always appended.
                                if (!socialFeedItemsFetched.isEmpty() && socialFeedItemsFetched.size() != 0) {
                                    for (int i = 0; i < socialFeedItemsFetched.size(); i++) {
                                        if (socialFeedItemsFetched.get(i) instanceof SocialFeedItem) {
                                            if (!socialFeedIds.containsKey(((SocialFeedItem) socialFeedItemsFetched.get(i)).getId())) {
                                                socialFeedItems.add(socialFeedItemsFetched.get(i));
                                                socialFeedIds.put(((SocialFeedItem) socialFeedItemsFetched.get(i)).getId(), (SocialFeedItem) socialFeedItemsFetched.get(i));
                                                socialFeedAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            socialFeedItems.add(socialFeedItemsFetched.get(i));
                                            socialFeedAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            // Banner insertion needs all three conditions: not blog, visible, and
                            // a banner object already delivered by AdManager.
                            if (!isBlog && visible) {
                                if (!googleBannerAdded) {
                                    // The first banner goes to index 2 once there are at least
                                    // three entries. For example, [P0,P1,P2] becomes [P0,P1,B,P2],
                                    // and the flag then stops any second insertion.
                                    if (socialFeedItems.size() >= 3 && !(socialFeedItems.get(2) instanceof GoogleBanner300x250)) {
                                        if (googleBanner300x250 != null) {
                                            socialFeedItems.add(2, googleBanner300x250);
                                            socialFeedAdapter.notifyDataSetChanged();
                                            googleBannerAdded = true;
                                        }
                                    }
                                }

                                if (!googleBannerSecondAdded) {
                                    // The second banner's place depends on the list size. With
                                    // more than 15 entries it goes in at index 15; with exactly 15
                                    // it is appended, which is also index 15; with fewer than 15
                                    // it is appended only if no GoogleBanner300x250 is in the
                                    // list.
                                    if (socialFeedItems.size() >= 15) {
                                        if (socialFeedItems.size() > 15) {
                                            if (!(socialFeedItems.get(15) instanceof GoogleBanner300x250)) {
                                                if (googleBanner300x250Second != null) {
                                                    socialFeedItems.add(15, googleBanner300x250Second);
                                                    socialFeedAdapter.notifyDataSetChanged();
                                                    googleBannerSecondAdded = true;
                                                }
                                            }
                                        } else {
                                            if (googleBanner300x250Second != null) {
                                                socialFeedItems.add(googleBanner300x250Second);
                                                socialFeedAdapter.notifyDataSetChanged();
                                                googleBannerSecondAdded = true;
                                            }
                                        }
                                    } else {
                                        // For example, a 10-entry list with the first banner at
                                        // index 2 finds a GoogleBanner300x250 and skips the second
                                        // banner. A 2-entry list has no first banner, so it gets
                                        // the second banner appended at its end.
                                        boolean containBigOne = false;
                                        for (int i = 0; i < socialFeedItems.size(); i++) {
                                            if (socialFeedItems.get(i) instanceof GoogleBanner300x250) {
                                                containBigOne = true;
                                            }
                                        }

                                        if (!containBigOne) {
                                            if (googleBanner300x250Second != null) {
                                                socialFeedItems.add(googleBanner300x250Second);
                                                socialFeedAdapter.notifyDataSetChanged();
                                                googleBannerSecondAdded = true;
                                            }
                                        }
                                    }
                                }
                            }

                            // Every post whose date differs from the post stored under the same id
                            // in socialFeedIds is replaced by that stored object. The dates are
                            // compared with equals.
                            if (!socialFeedItems.isEmpty()) {
                                for (int i = 0; i < socialFeedItems.size(); i++) {
                                    if (socialFeedItems.get(i) instanceof SocialFeedItem) {
                                        if (socialFeedIds.containsKey(((SocialFeedItem) socialFeedItems.get(i)).getId())) {
                                            if (!((SocialFeedItem) socialFeedItems.get(i)).getDate().equals(socialFeedIds.get(((SocialFeedItem) socialFeedItems.get(i)).getId()).getDate())) {
                                                socialFeedItems.set(i, socialFeedIds.get(((SocialFeedItem) socialFeedItems.get(i)).getId()));
                                            }
                                        }
                                    }
                                }

                                if (socialFeedAdapter != null) {
                                    socialFeedAdapter.notifyDataSetChanged();
                                }
                            }
                            // The refresh spinner is stopped after every fetch result, including
                            // the first load, which was never started by a pull.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        };

        // Each shared service is taken from PartnerApplication only if it is not already set, so
        // later calls reuse the existing instances.
        if (myActivity != null) {
            if (localStorage == null) {
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
            }

            if (client == null) {
                client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
            }

            if (utils == null) {
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            }

            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                requestHelper.setListener(requestHelperListener);
            }

            // The AdManager arguments depend on the stored VNET_AD and VNET_HOST values. An empty
            // VNET_AD gives ("", ""), a VNET_HOST of "home" gives ("home", VNET_AD), and any other
            // host gives (VNET_HOST, VNET_AD).
            if (localStorage.getString("VNET_AD", "").equals("")) {
                adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
            } else {
                if (localStorage.getString("VNET_HOST", "").equals("home")) {
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_fragment_feed_social, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        loadData(1);
    }

    public String getCurrentSocial() {
        return currentSocial;
    }

    /**
     * Switches the filter and starts over. It shows the loading overlay, resets both banner flags,
     * scrolls to the top, clears the id map, the shared list and the adapter, then fetches page 1.
     * loadingLayout, requestHelper and localStorage must already be set, so it can only be called
     * after the view has been created.
     */
    public void setCurrentSocial(String currentSocial) {
        this.currentSocial = currentSocial;

        loadingLayout.setVisibility(View.VISIBLE);

        googleBannerAdded = false;
        googleBannerSecondAdded = false;

        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        if (socialFeedIds != null) {
            socialFeedIds.clear();
        }

        if (socialFeedItems != null) {
            socialFeedItems.clear();
        }

        if (socialFeedAdapter != null) {
            // Both the shared list and the adapter are cleared, because the adapter may keep state
            // of its own besides the list.
            socialFeedAdapter.clear();
            socialFeedAdapter.notifyDataSetChanged();
        } else {
            if (myActivity != null) {
                if (isBlog) {
                    socialFeedAdapter = new SocialFeedAdapter("blog", myActivity, socialFeedItems, localStorage.getString("color", "#EF5E24"), localStorage, utils);
                } else {
                    socialFeedAdapter = new SocialFeedAdapter(currentSocial, myActivity, socialFeedItems, localStorage.getString("color", "#EF5E24"), localStorage, utils);
                }
            }
        }

        page = 1;

        // Mirrors the filter mapping in loadData. Here page has just been set back to 1.
        switch (currentSocial) {
            case "all":
                // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing
                // setting (default "true") turns comments on and any other stored text turns them
                // off.
                requestHelper.fetchChannelSocialFeed(page, "", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                break;
            case "facebook":
                requestHelper.fetchChannelSocialFeed(page, "facebook", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                break;
            case "belroto":
                requestHelper.fetchChannelSocialFeed(page, "belroto", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                break;
            case "instagram":
                requestHelper.fetchChannelSocialFeed(page, "instagram", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                break;
            case "twitter":
                requestHelper.fetchChannelSocialFeed(page, "twitter", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                break;
        }
    }

    /**
     * initialize must run first, because the adapter created below needs localStorage and utils.
     * The list is replaced before the adapter is created, so the fragment and the adapter share
     * one list.
     */
    private void initView(View view) {
        initialize();

        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);

        socialFeedItems = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(myActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));

        // Keeps ad playback matched to what is on screen. If the last entry is visible, only that
        // entry's ad is reloaded when it has expired or resumed otherwise. In every other case,
        // ads above and below the visible range are paused and the visible ones are reloaded or
        // resumed. For example, with 20 entries and rows 5 to 8 visible, entry 19 and entries 0 to
        // 4 and 9 to 19 are paused, while 5 to 8 are resumed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (lastVisibleItem == socialFeedItems.size() - 1) {
                    AdViewHelper helper = socialFeedAdapter.getAdViewHelperForPosition(socialFeedItems.size() - 1);
                    if(helper != null) {
                        if (helper.isExpired())
                            helper.reloadExpiredAd();
                        else
                            helper.resumeAd();
                    }
                } else {
                    // The last entry is paused first because the end-of-list branch above may have
                    // resumed it earlier.
                    AdViewHelper helper = socialFeedAdapter.getAdViewHelperForPosition(socialFeedItems.size() - 1);
                    if(helper != null) {
                        helper.pauseAd();
                    }

                    for (int i = 0; i < firstVisibleItem; i++) {
                        helper = socialFeedAdapter.getAdViewHelperForPosition(i);

                        if (helper != null) {
                            helper.pauseAd();
                        }
                    }

                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                        helper = socialFeedAdapter.getAdViewHelperForPosition(i);
                        if(helper != null) {
                            if (helper.isExpired())
                                helper.reloadExpiredAd();
                            else
                                helper.resumeAd();
                        }
                    }

                    for (int i = lastVisibleItem + 1; i < socialFeedItems.size(); i++) {
                        helper = socialFeedAdapter.getAdViewHelperForPosition(i);
                        if(helper != null) {
                            helper.pauseAd();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull sends an analytics event, reloads through reload(true) so banners and ad data are
        // requested again, and starts checkVast for non-blog feeds.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }

                            utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "feed");

                            reload(true);

                            if (adManager != null && !isBlog && myActivity != null) {
                                adManager.checkVast("", "socialfeed", "socialfeed", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
                            }
                        }
                    });
                }
            }
        });

        if (isBlog) {
            // The adapter receives its type, the shared list, the stored "color" value or the
            // default given here, and the shared services.
            socialFeedAdapter = new SocialFeedAdapter("blog", myActivity, socialFeedItems, localStorage.getString("color", "#EF5E24"), localStorage, utils);
        } else {
            socialFeedAdapter = new SocialFeedAdapter(currentSocial, myActivity, socialFeedItems, localStorage.getString("color", "#EF5E24"), localStorage, utils);
        }

        recyclerView.setAdapter(socialFeedAdapter);
        socialFeedAdapter.setListener(this);

        // This starts the first ad-then-feed load cycle described in reload.
        reload(true);
    }

    /**
     * The scroll is posted to the UI thread, so this may be called from any thread while the
     * fragment is attached.
     */
    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void onAtTheEndOfView() {
        if (myActivity != null && !noMoreItems) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utils.getGoogleAnalytics().sendEventAnalytics("load_more", "feed");
                    reload(false);
                }
            });
        }
    }

    @Override
    public void onInstagramClick(final String link, final String itemVideoId) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!itemVideoId.equals("")) {
                        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "social_feed");
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "instagram_video_click_" + getCurrentSocial() + "_tab");

                        // The video request holds only the id, put under the key "id" in
                        // videoObjectsString.
                        Item.Video video = new Item.Video();
                        video.videoObjectsString.put("id", itemVideoId);

                        MainActivity.isVideoSimilarNeeded = true;
                        MainActivity.currentIndex = 0;
                        MainActivity.requestHelper.fetchVideoDetails(video);
                    } else {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "instagram_link_click_" + getCurrentSocial() + "_tab");
                        utils.openWebView(link, myActivity);
                    }
                }
            });
        }
    }

    @Override
    public void onFacebookClick(final String link, final String itemVideoId) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!itemVideoId.equals("")) {
                        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "social_feed");
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "facebook_video_click_" + getCurrentSocial() + "_tab");

                        Item.Video video = new Item.Video();
                        video.videoObjectsString.put("id", itemVideoId);

                        MainActivity.isVideoSimilarNeeded = true;
                        MainActivity.currentIndex = 0;
                        MainActivity.requestHelper.fetchVideoDetails(video);
                    } else if (itemVideoId.equals("") & !link.equals("")) {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "facebook_link_click_" + getCurrentSocial() + "_tab");
                        utils.openWebView(link, myActivity);
                    }
                }
            });
        }
    }

    @Override
    public void onTwitterClick(final String link, final String itemVideoId) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!itemVideoId.equals("")) {
                        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "social_feed");
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "twitter_video_click_" + getCurrentSocial() + "_tab");

                        Item.Video video = new Item.Video();
                        video.videoObjectsString.put("id", itemVideoId);

                        MainActivity.isVideoSimilarNeeded = true;
                        MainActivity.currentIndex = 0;
                        MainActivity.requestHelper.fetchVideoDetails(video);
                    } else if (itemVideoId.equals("") & !link.equals("")) {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "twitter_link_click_" + getCurrentSocial() + "_tab");
                        utils.openWebView(link, myActivity);
                    }
                }
            });
        }
    }

    @Override
    public void onVideoClick(final String link, final String itemVideoId) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!itemVideoId.equals("")) {
                        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "social_feed");
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "belroto_video_click_" + getCurrentSocial() + "_tab");

                        Item.Video video = new Item.Video();
                        video.videoObjectsString.put("id", itemVideoId);

                        MainActivity.isVideoSimilarNeeded = true;
                        MainActivity.currentIndex = 0;
                        MainActivity.requestHelper.fetchVideoDetails(video);
                    } else if (itemVideoId.equals("") & !link.equals("")) {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "belroto_link_click_" + getCurrentSocial() + "_tab");
                        utils.openWebView(link, myActivity);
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
                        if (localStorage.getString(id + "_like", "").equals("")) {
                            requestHelper.like("feed", "like", myActivity.getResources().getString(R.string.channel_id), id);
                        } else {
                            requestHelper.like("feed", "unlike", myActivity.getResources().getString(R.string.channel_id), id);
                        }
                    }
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
                    // The position comes from the adapter and can be out of range once the list
                    // has changed. Any exception is caught and reported through ACRA only when
                    // settings.crashReporting.url is "all".
                    try {
                        if (socialFeedItems.get(position) instanceof GoogleBanner300x250 || socialFeedItems.get(position) instanceof GoogleBanner320x50 || socialFeedItems.get(position) instanceof GoogleBanner320x100) {
                            socialFeedItems.remove(position);
                            socialFeedAdapter.notifyDataSetChanged();
                        } else if (socialFeedItems.get(position) instanceof Item.AdBanner) {
                            if (((Item.AdBanner) socialFeedItems.get(position)).isGoogleAd) {
                                socialFeedItems.remove(position);
                                socialFeedAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAdLoaded(int position) {
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();


        boolean isInView = firstVisibleItem <= position  && lastVisibleItem >= position;


        AdViewHelper helper = socialFeedAdapter.getAdViewHelperForPosition(position);
        if(helper != null) {
            helper.startAd();
            if (!isInView) {
                // Immediately pause if this is not in view
                helper.pauseAd();
            }
        }
    }

    @Override
    public void onCommentClick(final SocialFeedItem itemTmp, final String type, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socialFeedItem = itemTmp;

                    currentPosition = position;

                    Intent intent = new Intent(myActivity, CommentActivity.class);

                    if (isBlog) {
                        intent.putExtra("from", "blog");
                    } else {
                        intent.putExtra("from", "feed");
                    }

                    intent.putExtra("id", socialFeedItem.getId());
                    intent.putExtra("type", type);

                    myActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Does two things. It applies the menu-height bottom margin once, and it starts a load.
     * reload(true) reloads page 1: for non-blog lists through the AdManager listener, for blog
     * lists directly. reload(false) loads the next page.
     */
    public void reload(boolean reload) {
        if (!isBlog && !heightSet) {
            // The margin is applied only after metaBallMenu has a measured height other than zero.
            // Until then heightSet stays false and every call tries again.
            if (MainActivity.metaBallMenu.getMeasuredHeight() != 0) {
                if (MainActivity.metaBallMenu != null) {
                    height = MainActivity.metaBallMenu.getMeasuredHeight();
                }

                if (MainActivity.socialFeedTabsCount > 0) {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                    mLayoutParams.setMargins(0, 0, 0, height);
                    mainLayout.setLayoutParams(mLayoutParams);

                    heightSet = true;
                } else {
                    RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
                    mLayoutParams.setMargins(0, 0, 0, height);
                    mainLayout.setLayoutParams(mLayoutParams);

                    heightSet = true;
                }
            }
        }

        if (reload) {
            if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tracking call is sent on every full reload, blog included.
                        utils.getGemius().sendGemiusSecondTrack();
                    }
                });
            }

            // localStorage and adManager are created here if initialize ran without an Activity.
            // The branch rules for the AdManager arguments are the same as in initialize.
            if (!isBlog) {
                if (localStorage == null && myActivity != null) {
                    localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
                }

                if (localStorage != null) {
                    if (adManager == null && myActivity != null) {
                        if (localStorage.getString("VNET_AD", "").equals("")) {
                            adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                        } else {
                            if (localStorage.getString("VNET_HOST", "").equals("home")) {
                                adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                            } else {
                                adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                            }
                        }
                    }
                }
                // A new listener is set on every full reload. Each of its callbacks ends in
                // loadData(1), so for non-blog lists the page-1 fetch waits for the AdManager to
                // answer.
                adManager.setRequestListener(new AdManager.Listener() {
                    public void onResponse(final ArrayList<Object> list) {
                        // The banner cleanup is skipped when the fragment is no longer attached.
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the banners now in the list and clears their flags. The
                                // fetch result that follows then inserts the banner objects stored
                                // from this response.
                                for (int i = 0; i < socialFeedItems.size(); i++) {
                                    if (socialFeedItems.get(i) instanceof GoogleBanner300x250) {
                                        socialFeedItems.remove(i);
                                        googleBannerAdded = false;
                                        if (socialFeedAdapter != null) {
                                            socialFeedAdapter.notifyDataSetChanged();
                                        }
                                    } else if (socialFeedItems.get(i) instanceof GoogleBanner300x250Bottom) {
                                        socialFeedItems.remove(i);
                                        googleBannerSecondAdded = false;
                                        if (socialFeedAdapter != null) {
                                            socialFeedAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });

                        // Keeps the last banner of each type found in the response. An
                        // interstitial is loaded only when AdGoogleInterstitialLoader holds none
                        // yet.
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) instanceof GoogleBanner300x250) {
                                    googleBanner300x250 = (GoogleBanner300x250) list.get(i);
                                }
                                if (list.get(i) instanceof GoogleBanner300x250Bottom) {
                                    googleBanner300x250Second = (GoogleBanner300x250Bottom) list.get(i);
                                }

                                if (list.get(i) instanceof Interstitial) {
                                    if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                                        final Interstitial mInterstitial = (Interstitial) list.get(i);
                                        if (myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AdGoogleInterstitialLoader.requestAndLoad(myActivity, mInterstitial);
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            // Page 1 is fetched after the banner fields are updated, so the fetch
                            // listener sees the new banners when it inserts them.
                            if (myActivity != null) {
                                myActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadData(1);
                                    }
                                });
                            }
                        } else {
                            if (myActivity != null) {
                                myActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadData(1);
                                    }
                                });
                            }
                        }
                    }

                    // Failure and error still load page 1, so the feed appears with whatever
                    // banner objects were stored before.
                    public void onFailure() {
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadData(1);
                                }
                            });
                        }
                    }

                    public void onError() {
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadData(1);
                                }
                            });
                        }
                    }

                    // The load time reported by AdManager is ignored.
                    public void adDataLoad(long loadTimeMillis) {
                    }
                });
            } else {
                loadData(1);
            }
        } else {
            // The page is increased before the request. For example, after the first load at page
            // 1, the first end-of-list event requests page 2.
            page++;

            if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData(page);
                    }
                });
            }
        }
    }

    /**
     * Sends one request for the given page with the current filter, or to the blog endpoint in
     * blog mode. The result arrives in the fetch listener built by initialize, which merges page 1
     * and later pages differently.
     */
    public void loadData(final int page) {
        if (isBlog) {
            requestHelper.fetchChannelBlog(page, Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
        } else {
            switch (currentSocial) {
                case "all":
                    requestHelper.fetchChannelSocialFeed(page, "", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                    break;
                case "facebook":
                    requestHelper.fetchChannelSocialFeed(page, "facebook", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                    break;
                case "belroto":
                    requestHelper.fetchChannelSocialFeed(page, "belroto", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                    break;
                case "instagram":
                    requestHelper.fetchChannelSocialFeed(page, "instagram", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                    break;
                case "twitter":
                    requestHelper.fetchChannelSocialFeed(page, "twitter", Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "true")));
                    break;
            }
        }
    }

    public SocialFeedItem getSocialFeedItem() {
        return socialFeedItem;
    }

    /**
     * Writes the post into the slot recorded by onCommentClick and redraws. The adapter shares the
     * list, so the new object shows at once.
     */
    public void setSocialFeedItem(final SocialFeedItem socialFeedItem) {
        this.socialFeedItem = socialFeedItem;

        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socialFeedItems.set(currentPosition, socialFeedItem);
                    socialFeedAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}

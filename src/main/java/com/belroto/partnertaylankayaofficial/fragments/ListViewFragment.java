/*
 * Shows one playlist or widget video list in a RecyclerView inside a pull-to-refresh layout, and
 * adds live, survey, masthead and ad items into the same list the adapter draws from.
 * onViewCreated reads the arguments, starts a two-second timer that watches the shared live
 * details, and asks RequestHelper for either numbered widget pages or a user list by id. The
 * RequestHelperListener built in initialize merges each answer into playlist.objects on the UI
 * thread, after which refreshAds or the adapter setup shows it. The host calls onFragmentResume
 * and onFragmentPause through FragmentLifeCycle: for lists other than "anasayfa", resume requests
 * ads from AdManager, and both resume and pause handle the ad views on screen. Item clicks come
 * back through the adapter's Listener and lead to the player, the live screen, an in-app browser
 * or the survey page.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.fragment.FragmentLifeCycle;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * Implements the adapter's Listener, so item clicks, reaching the end of the list, banner clicks
 * and ad load results arrive here, and FragmentLifeCycle, whose pause and resume the host calls as
 * the page leaves or enters view. The adapter is given playlist.objects when it is built;
 * afterwards the code changes that list in place and calls notifyDataSetChanged instead of handing
 * the adapter a new list.
 */
public class ListViewFragment extends Fragment
        implements ListFragmentVideoListAdapter.Listener, FragmentLifeCycle {
    /**
     * Argument key whose value onCreate reads into adCategory, which is then passed as the
     * category of each checkVast request this fragment makes.
     */
    public static final String KEY_AD_CATEGORY = "adCategory";
    Activity myActivity;
    PullRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * onViewCreated replaces it with a fresh empty playlist before the first fetch, so the fetch
     * callbacks normally take their branch that clears and refills objects rather than the one
     * that adopts the fetched playlist. Its objects mix Item.Video entries with live, survey,
     * masthead and ad items, and the positions the adapter reports index into it.
     */
    public Item.Playlist playlist;
    /**
     * Ids of the Item.Video entries merged from widget pages; a later page appends only videos
     * whose id is not here yet. The user-list path does not read it.
     */
    public ArrayList<String> videoIds = new ArrayList<>();
    public ListFragmentVideoListAdapter adapter;
    OkHttpClient client;
    RequestHelper requestHelper;
    RequestHelperListener requestHelperListener;
    LocalStorage localStorage;
    Utils utils;
    /**
     * Widget page number: 1 means the answer replaces the list, and any larger value means it is
     * appended. onAtTheEndOfView raises it before asking for the next page, and loadLists sets it
     * back to 1.
     */
    int page = 1;
    /**
     * The timer task sets it on its background thread when the live banner area has moved in a way
     * that needs the banner added or removed, and the UI-thread runnable clears it once the list
     * has been adjusted.
     */
    boolean bannerChanged = false;

    /**
     * "videosWidget" and "mostWatchedWeeklyVideosWidget" select the paged widget fetch; any other
     * value selects the user-list fetch, and "playlist" also selects paging by the "next" value in
     * onAtTheEndOfView.
     */
    String menuType = "";
    String id = "";
    String bannerAvatar = "";
    String bannerName = "";
    /**
     * Last live banner area seen in the shared live details, compared as "none", "home" or "all";
     * the timer compares the new area against this value before overwriting it.
     */
    String bannerArea = "";
    /**
     * Only "active" lets the fetch callbacks and the timer add a live banner.
     */
    String liveStatus = "";
    /**
     * The "id" argument: the key of the first fetch, and in onUserPlaylistFetched the value that
     * tells a first-page answer from a follow-up page.
     */
    String playlistInitial = "";
    /**
     * Set from the "homepage" argument. The value "anasayfa" marks the main list: it skips the
     * AdManager request, reloads its ads through MainActivity.reloadAds on refresh, and is the
     * only list that can get a survey banner.
     */
    public String homepage = "";
    /**
     * Built on the first resume of a list other than "anasayfa" while attached; its listener
     * places the returned ads into playlist.objects.
     */
    AdManager adManager;
    String adCategory;
    Item.Playlist adMastheadPlaylist;
    Listener listener;
    /**
     * Id of the current poll. A stored "survey_voted_" + pollId value means the user has voted,
     * which keeps the survey banner out and lets removeSurveyBanner drop it.
     */
    String pollId;
    /**
     * True between onFragmentResume and onFragmentPause; ad answers that arrive while it is false
     * are not inserted.
     */
    boolean visible;

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onFragmentPause() {
        // Cleared first so that an ad answer landing after this call is not inserted into the
        // list.
        visible = false;
        if(linearLayoutManager != null) {
            // Only the items on screen are paused here; the scroll listener from initView pauses
            // ads as they leave the screen.
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            if (adapter != null) {
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.pauseAd();
                    }

                }
            }
        }
        // Runs whenever an adapter exists, even if the layout manager was never set up.
        if(adapter != null){
            adapter.invalidateAdsIfNeeded();
        }
    }

    @Override
    public void onFragmentResume() {
        visible = true;
        // The value copied from the arguments in onViewCreated may be null; an empty string keeps
        // the equals call below from throwing and counts as a list other than "anasayfa".
        if (homepage == null) {
            homepage = "";
        }
        if(!homepage.equals("anasayfa")){

            // The AdManager and its listener are set up once; later resumes reuse them and only
            // repeat the checkVast request below.
            if(adManager == null){
                if(myActivity != null) {
                    // With no stored "VNET_AD" value, the first two constructor arguments are
                    // empty strings. Otherwise the stored "VNET_HOST" and "VNET_AD" values are
                    // passed, and a "home" host is passed as the same literal.
                    if (localStorage.getString("VNET_AD", "").equals("")) {
                        adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                    } else {
                        if (localStorage.getString("VNET_HOST", "").equals("home")) {
                            adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                        } else {
                            adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(),((PartnerApplication)myActivity.getApplicationContext()).getAdZoneIds());
                        }
                    }

                    // Goes through the returned ads in order and places each by type. A
                    // GoogleNativeAd goes at index 3, or at the end of a list of three or fewer
                    // items. A GoogleBanner300x250 goes in the same spot unless a native ad was
                    // placed earlier in this answer. A GoogleBanner300x250Bottom goes after ten
                    // items that are not banners. Each insert is followed by userPlaylistAdRefresh
                    // so the adapter redraws.
                    adManager.setRequestListener(new AdManager.Listener() {
                        @Override
                        public void onResponse(ArrayList<Object> ads) {
                            // Set once a native ad is placed. A GoogleBanner300x250 later in the
                            // same answer is then skipped, while one earlier in the answer has
                            // already been placed and is replaced below.
                            boolean nativeExist = false;
                            for(int i = 0; i < ads.size(); i++){

                                if(ads.get(i) instanceof GoogleNativeAd){
                                    if(playlist != null){
                                        if(playlist.objects != null && visible){
                                            nativeExist = true;
                                            // Example: eight items with a GoogleBanner300x250 at
                                            // index 3 lose that banner, leaving seven, and get the
                                            // native ad at index 3, making eight again. With four
                                            // items the removal leaves three, so the add at index
                                            // 3 lands at the end. A native ad already at index 3
                                            // is kept, and no second one is added.
                                            if(playlist.objects.size() > 3){
                                                if(playlist.objects.get(3) instanceof GoogleBanner300x250){
                                                    playlist.objects.remove(3);
                                                }
                                                if(playlist.objects.size() <= 3 || !(playlist.objects.get(3) instanceof GoogleNativeAd)){
                                                    playlist.objects.add(3, ads.get(i));
                                                }
                                            }else{
                                                // Lists of three or fewer items treat their last
                                                // item the way longer lists treat index 3; an empty
                                                // list just receives the native ad.
                                                if(!playlist.objects.isEmpty() && playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleBanner300x250){
                                                    playlist.objects.remove(playlist.objects.size() - 1);
                                                }
                                                if(playlist.objects.isEmpty() || !(playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleNativeAd)){
                                                    playlist.objects.add(ads.get(i));
                                                }
                                            }
                                            userPlaylistAdRefresh();
                                        }
                                    }
                                }

                                if(ads.get(i) instanceof GoogleBanner300x250){
                                    if(playlist != null){
                                        if(playlist.objects != null && visible && !nativeExist){
                                            // The banner goes in at index 3 unless a
                                            // GoogleBanner300x250 already sits there, so a
                                            // repeated answer does not stack a second banner in
                                            // that slot.
                                            if(playlist.objects.size() > 3){
                                                if(!(playlist.objects.get(3) instanceof GoogleBanner300x250)){
                                                    playlist.objects.add(3, ads.get(i));
                                                    userPlaylistAdRefresh();
                                                }
                                            }else{
                                                if(!(playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleBanner300x250)){
                                                    playlist.objects.add(ads.get(i));
                                                    userPlaylistAdRefresh();
                                                }
                                            }
                                        }
                                    }
                                }

                                if(ads.get(i) instanceof GoogleBanner300x250Bottom){
                                    if(playlist != null){
                                        if(playlist.objects != null && visible){
                                            // Counts the banner-type items (AdBanner, LiveBanner,
                                            // SurveyBanner and GoogleBanner300x250) so the bottom
                                            // banner lands after ten other items. Example: a
                                            // LiveBanner, one GoogleBanner300x250 and twenty
                                            // videos give banners = 2 and size 22; since 22 > 12,
                                            // the ad goes in at index 12. GoogleNativeAd and
                                            // Item.AdMasthead entries are not counted.
                                            int banners = 0;
                                            for(int j = 0; j < playlist.objects.size(); j++){
                                                if(playlist.objects.get(j) instanceof Item.AdBanner || playlist.objects.get(j) instanceof Item.LiveBanner || playlist.objects.get(j) instanceof Item.SurveyBanner || playlist.objects.get(j) instanceof GoogleBanner300x250){
                                                    banners++;
                                                }
                                            }

                                            if(playlist.objects.size() > banners + 10){
                                                playlist.objects.add(banners + 10, ads.get(i));
                                                userPlaylistAdRefresh();
                                            }else{
                                                // A list with no more than banners + 10 items gets
                                                // the ad at the end, unless its last item is a
                                                // GoogleBanner300x250.
                                                if(!(playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleBanner300x250)){
                                                    playlist.objects.add(ads.get(i));
                                                    userPlaylistAdRefresh();
                                                }
                                            }


                                        }
                                    }
                                }
                            }
                        }

                        // Failures and errors leave the list as it is, without the ad.
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onError() {

                        }


                        @Override
                        public void adDataLoad(long loadTimeMillis) {
                        }

                    });
                }
            }
            // Runs on every resume of a list other than "anasayfa", not only the one that built
            // the AdManager, so checkVast is called again each time the page returns. The path is
            // "playlist/" plus the list id, and the channel id and ad API version come from string
            // resources.
            adManager.checkVast("playlist/"+playlistInitial, adCategory, "anasayfa", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
        }

        if(linearLayoutManager != null) {
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if (adapter != null) {
                // Resumes each on-screen ad view; the adapter is notified once for each ad view
                // found, not once per call.
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.resumeAd();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host. onShowVideoFromList is called before a clicked video's list is
     * handed to MainActivity, onRefreshDone after a non-empty user-list answer has been merged,
     * and onLayoutLiveLoadingShow before the live screen is opened.
     */
    public interface Listener {
        void onShowVideoFromList(Item.Playlist playlist, Item.Video video, int position);

        void onRefreshDone();

        void onLayoutLiveLoadingShow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain the swipeRefreshLayout and recyclerView ids that onViewCreated
        // and initView look up.
        return inflater.inflate(R.layout.layout_fragment_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, since a null getArguments() would
        // throw here. onViewCreated reads the remaining keys from the same Bundle.
        adCategory = getArguments().getString(KEY_AD_CATEGORY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is kept. The network callbacks, the timer task and most click
        // handlers check myActivity first, since they can run after the fragment is detached.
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
    public void onDestroyView() {
        // Stops the two-second live banner check before the view goes away; onViewCreated creates
        // a new timer for the next view.
        if (internalTimer != null) {
            internalTimer.cancel();
            internalTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myActivity = null;
    }

    public String getHomepage(){
        return homepage;
    }

    /**
     * Builds the RequestHelperListener that merges fetched lists. While attached, it also takes
     * the shared LocalStorage, HTTP client and Utils from the application and makes the
     * RequestHelper; onViewCreated calls it before the first fetch. A RequestHelper that already
     * exists keeps the listener it was given earlier, so a new listener object only takes effect
     * when the helper is created here or in loadLists.
     */
    public void initialize() {
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onWidgetPlaylistFetched(final Item.Playlist collected) {
                // Answers are merged on the UI thread because they change the list the adapter
                // draws from; if the fragment is detached, the answer is dropped.
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                swipeRefreshLayout.setRefreshing(false);
                                // An empty answer only stops the refresh spinner, and the current
                                // list stays.
                                if (!collected.objects.isEmpty()) {
                                    if (page == 1) {
                                        if (playlist == null) {
                                            playlist = collected;
                                            for (int i = 0; i < collected.objects.size(); i++) {
                                                if (collected.objects.get(i) instanceof Item.Video) {
                                                    videoIds.add(((Item.Video) collected.objects.get(i)).videoObjectsString.get("id"));
                                                }
                                            }

                                        } else {
                                            // Clearing and refilling keeps the same list object
                                            // the adapter was given, and videoIds is rebuilt to
                                            // match page 1 alone.
                                            playlist.objects.clear();
                                            videoIds.clear();
                                            playlist.objects.addAll(collected.objects);
                                            for (int i = 0; i < collected.objects.size(); i++) {
                                                // Only videoIds skips repeated ids; playlist.objects
                                                // took the whole page above, repeats included.
                                                if (collected.objects.get(i) instanceof Item.Video && !videoIds.contains(((Item.Video) collected.objects.get(i)).videoObjectsString.get("id"))) {
                                                    videoIds.add(((Item.Video) collected.objects.get(i)).videoObjectsString.get("id"));
                                                }
                                            }
                                        }

                                        if ((((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null)) {
                                            if (liveStatus.equals("active")) {
                                                // The live banner is removed for the area "none",
                                                // and for "home" on widget lists other than the home
                                                // page, as on user playlists.
                                                if (bannerArea.equals("none") || (bannerArea.equals("home") && !"anasayfa".equals(homepage))) {
                                                    if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                        playlist.objects.remove(0);
                                                    }
                                                } else {

                                                    // The list was just refilled from the answer, so the
                                                    // banner is added at the head without checking for
                                                    // an earlier one. The viewer count, text, color and
                                                    // stream url come from the shared live details; the
                                                    // avatar and name come from the arguments.
                                                    Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                    liveBanner.avatar = bannerAvatar;
                                                    liveBanner.name = bannerName;
                                                    liveBanner.viewers = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                    liveBanner.message = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                    liveBanner.color = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                    liveBanner.url = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                    playlist.objects.add(0, liveBanner);
                                                }
                                            } else {
                                                // A liveStatus other than "active" hides the live
                                                // menu item and drops a live banner from the head.
                                                MainActivity.liveItem.setVisible(false);
                                                if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                    playlist.objects.remove(0);
                                                }

                                            }
                                        }

                                        // Checks the status held in the shared live details
                                        // directly. This can differ from liveStatus, because the
                                        // timer and onLiveEventsFetched write that field at other
                                        // times.
                                        if(((PartnerApplication)myActivity.getApplicationContext()).getLiveDetails() != null){
                                            if(!((PartnerApplication)myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")){
                                                MainActivity.liveItem.setVisible(false);
                                                if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                    playlist.objects.remove(0);
                                                }
                                            }
                                        }

                                        // The survey banner is added only on the "anasayfa" list,
                                        // and only when the poll setting is "true", no live banner
                                        // heads the list, pollId is known, no vote is stored for
                                        // it, and the banner setting is "all" or "home". Example:
                                        // settings.poll "true" with no settings.poll.banner value
                                        // falls back to "all" and shows the banner.
                                        if("anasayfa".equals(homepage) && localStorage != null && !localStorage.getString("settings.poll", "").equals("")) {

                                            if (localStorage.getString("settings.poll", "false").equals("true") && !(playlist.objects.get(0) instanceof Item.LiveBanner) && pollId != null && localStorage.getString("survey_voted_" + pollId, "").equals("") && (localStorage.getString("settings.poll.banner", "all").equals("all") || localStorage.getString("settings.poll.banner", "all").equals("home"))) {
                                                Item.SurveyBanner surveyBanner = new Item.SurveyBanner();
                                                surveyBanner.avatar = bannerAvatar;
                                                surveyBanner.name = bannerName;
                                                surveyBanner.startedAt = localStorage.getString("settings.poll.startedAt", "");
                                                surveyBanner.viewers = localStorage.getString("settings.poll.votes", "0");
                                                surveyBanner.message = localStorage.getString("settings.poll.question", "");
                                                surveyBanner.color = localStorage.getString("color", "#EF5E24");
                                                playlist.objects.add(0, surveyBanner);
                                            }
                                        }

                                        // Page 1 is followed by a full ad pass, which also creates
                                        // the adapter on the first answer.
                                        refreshAds();
                                    } else {

                                        // Later pages append only Item.Video entries whose id is
                                        // new; other item types in them are dropped, and the
                                        // adapter is notified after each appended video.
                                        for (int i = 0; i < collected.objects.size(); i++) {
                                            if (collected.objects.get(i) instanceof Item.Video && !videoIds.contains(((Item.Video) collected.objects.get(i)).videoObjectsString.get("id"))) {
                                                videoIds.add(((Item.Video) collected.objects.get(i)).videoObjectsString.get("id"));
                                                playlist.objects.add(collected.objects.get(i));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e){
                                // Errors are sent to the crash reporter only when
                                // "settings.crashReporting.url" is "all"; an empty or any other
                                // value drops them.
                                assert localStorage != null;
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

            // initial is the key the request was made with. A value equal to playlistInitial means
            // the first page, which replaces the list. Any other value, a "next" value from an
            // earlier answer, means a follow-up page that is appended.
            @Override
            public void onUserPlaylistFetched(final Item.Playlist collected, final String initial) {
                try {
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                if (!collected.objects.isEmpty()) {

                                    if (playlistInitial.equals(initial)) {
                                        if (playlist == null) {
                                            playlist = collected;
                                        } else {
                                            playlist.objects.clear();
                                            playlist.objects.addAll(collected.objects);
                                            // The "next" value is carried over so onAtTheEndOfView
                                            // can ask for the following page.
                                            playlist.playlistObjects.put("next", collected.playlistObjects.get("next"));
                                        }

                                        if ((((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null)) {
                                            if (liveStatus.equals("active")) {
                                                // Unlike widget lists on the "anasayfa" page, a user
                                                // list removes the live banner for the "home" area
                                                // as well as "none", so it shows one only for other
                                                // areas such as "all".
                                                if (bannerArea.equals("none") || bannerArea.equals("home")) {
                                                    if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                        playlist.objects.remove(0);
                                                    }

                                                } else {
                                                    Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                    liveBanner.avatar = bannerAvatar;
                                                    liveBanner.name = bannerName;
                                                    liveBanner.viewers = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                    liveBanner.message = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                    liveBanner.color = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                    liveBanner.url = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                    playlist.objects.add(0, liveBanner);
                                                }
                                            }
                                        }

                                        if(((PartnerApplication)myActivity.getApplicationContext()).getLiveDetails() != null){
                                            if(!((PartnerApplication)myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")){
                                                MainActivity.liveItem.setVisible(false);
                                                if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                    playlist.objects.remove(0);
                                                }
                                            }
                                        }
                                        // The code is already on the UI thread here, and
                                        // runOnUiThread then runs the Runnable at once. The first
                                        // answer creates the adapter over playlist.objects; later
                                        // answers notify it.
                                        if(myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter == null) {
                                                        adapter = new ListFragmentVideoListAdapter(playlist.objects, myActivity, localStorage, utils);
                                                        adapter.setListener(ListViewFragment.this);
                                                        recyclerView.setAdapter(adapter);
                                                    } else {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    } else {

                                        // Follow-up page: the "next" value moves on, and each item
                                        // the list does not already contain (by equals) is
                                        // appended, with a notify after each.
                                        playlist.playlistObjects.put("next", collected.playlistObjects.get("next"));
                                        for (int i = 0; i < collected.objects.size(); i++) {
                                            if (!playlist.objects.contains(collected.objects.get(i))) {
                                                playlist.objects.add(collected.objects.get(i));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    // Called only for non-empty answers, after either a replace or
                                    // an append.
                                    if(listener != null){
                                        listener.onRefreshDone();
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // Only exceptions thrown while posting are caught here; an exception inside
                    // the posted Runnable is thrown later on the UI thread, outside this try.
                    e.printStackTrace();
                    if(!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if(localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
            }

            // Second half of reload. The fetched live details are stored in the application, where
            // other lists and the timer read them; bannerArea and liveStatus are refreshed, and
            // the live menu item is shown for an "active" status. loadLists then fetches the list
            // again, which re-applies the live banner with the new values.
            @Override
            public void onLiveEventsFetched(final LiveDetails liveDetails) {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((PartnerApplication) myActivity.getApplicationContext()).setLiveDetails(liveDetails);
                                if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                    // Expects banner values to be present whenever details exist;
                                    // a null area or status leaves the earlier field value in
                                    // place.
                                    if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area") != null) {
                                        bannerArea = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area");
                                    }

                                    if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus() != null) {
                                        liveStatus = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus();
                                    }
                                    if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")) {

                                        if(!MainActivity.liveItem.isVisible()){
                                            MainActivity.liveItem.setVisible(true);
                                        }
                                    }
                                }
                                // The list is fetched again even when no live details came back.
                                loadLists();
                            }catch (Exception e){
                                e.printStackTrace();
                                if(!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                                    if(localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                        ACRA.getErrorReporter().handleException(e);
                                    }
                                }
                            }
                        }
                    });
                }

            }
        };
        if (myActivity != null) {

            // Each dependency is taken from the application once and kept on later calls.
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
        }

    }

    /**
     * Created in onViewCreated and cancelled in onDestroyView; its task runs on the timer's own
     * background thread.
     */
    Timer internalTimer;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: initialize makes the requestHelper used for the first fetch below,
        // and initView sets up the RecyclerView and layout manager that the adapter and
        // pause/resume code need. Both skip their work if the fragment is not attached.
        initialize();
        initView(view);

        if (homepage == null) {
            homepage = "";
        }
        // Assigned before the first fetch so the answer callbacks can stop its spinner.
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // A new, empty playlist for each view, holding the id and title from the arguments; the
        // fetch answers fill its objects.
        playlist = new Item.Playlist();
        playlist.playlistObjects.put("id", getArguments().getString("id"));
        id = getArguments().getString("id");

        playlist.playlistObjects.put("title", getArguments().getString("title"));
        bannerAvatar = getArguments().getString("bannerAvatar");
        bannerName = getArguments().getString("bannerName");
        menuType = getArguments().getString("menuType");
        playlistInitial = getArguments().getString("id");
        // Taken from the arguments after the null check above, so it can be null again; later
        // readers replace null with an empty string or treat it as a list other than "anasayfa".
        homepage = getArguments().getString("homepage");
        pollId = getArguments().getString("pollId");

        // Checks the live banner state every 2 seconds and updates the list when it changes
        internalTimer = new Timer();
        // Starting at once and then every 2000 ms, reads the shared live details, refreshes
        // liveStatus, decides whether the change in banner area needs the list adjusted, and posts
        // that adjustment to the UI thread. An exception is reported as in the fetch callbacks,
        // and the next tick runs normally.
        internalTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(myActivity != null){
                    try {
                        if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                            liveStatus = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus();

                            if(myActivity != null){

                                // Compares the new area with the previous bannerArea. On the
                                // "anasayfa" list, a new "home" or "all" after "none" counts as a
                                // change; on another named list, only a new "all" after "none"
                                // does. Any case not matched by those outer tests counts as a
                                // change when the old area was "all" or "home". Example: a named
                                // list going from "all" to "home" falls through to that last test
                                // and marks a change.
                                if(homepage != null && !homepage.equals("")) {

                                    if (homepage.equals("anasayfa") && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("home")) {
                                        if (bannerArea.equals("none")) {
                                            bannerChanged = true;
                                        }
                                    } else if (homepage.equals("anasayfa") && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("all")) {
                                        if (bannerArea.equals("none")) {
                                            bannerChanged = true;
                                        }
                                    } else if (!homepage.equals("anasayfa") && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("all")) {
                                        if (bannerArea.equals("none")) {
                                            bannerChanged = true;
                                        }
                                    } else if (bannerArea.equals("all") || bannerArea.equals("home")) {
                                        bannerChanged = true;
                                    }

                                } else {
                                    // Without a homepage value, a new "all" after "none" or "home"
                                    // is a change; otherwise an old area of "all" is a change.
                                    if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("all")) {
                                        if (bannerArea.equals("none") || bannerArea.equals("home")) {
                                            bannerChanged = true;
                                        }
                                    } else if (bannerArea.equals("all")) {
                                        bannerChanged = true;
                                    }
                                }
                                // Saved only after the comparison, so the next tick compares
                                // against this tick's area.
                                bannerArea = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area");

                                myActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // An empty list leaves bannerChanged set, so the change is
                                        // applied on a later tick that finds items; ticks only
                                        // ever set the flag and never clear it.
                                        if (playlist.objects.size() > 0) {
                                            if (bannerChanged) {

                                                // While the status is "active", user lists get a
                                                // live banner only for areas other than "none" and
                                                // "home". They lose a banner at the head when the
                                                // shared status is not "active".
                                                if (!menuType.equals("videosWidget") && !menuType.equals("mostWatchedWeeklyVideosWidget")) {
                                                    if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null & liveStatus.equals("active")) {
                                                        if (!bannerArea.equals("none") && !bannerArea.equals("home")) {
                                                            Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                            liveBanner.avatar = bannerAvatar;
                                                            liveBanner.name = bannerName;
                                                            liveBanner.viewers = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                            liveBanner.message = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                            liveBanner.color = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                            liveBanner.url = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                            playlist.objects.add(0, liveBanner);
                                                        }
                                                    }

                                                    if(((PartnerApplication)myActivity.getApplicationContext()).getLiveDetails() != null){

                                                        if(!((PartnerApplication)myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")){
                                                            MainActivity.liveItem.setVisible(false);
                                                            if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                                playlist.objects.remove(0);
                                                            }

                                                        }
                                                    }


                                                    // Cleared once the change is applied, so the next
                                                    // tick starts with no pending change.
                                                    bannerChanged = false;
                                                    playlist.isUserList = true;

                                                } else {
                                                    // While "active", widget lists get a banner for any
                                                    // area except "none", added only when the head is
                                                    // not already a LiveBanner. Otherwise, the menu item
                                                    // is hidden and a banner at the head is removed.
                                                    // Here the flag is cleared only when live details
                                                    // and banner values exist.
                                                    if ((((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null && ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null)) {
                                                        if (liveStatus.equals("active") && !bannerArea.equals("none")) {
                                                            Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                            liveBanner.avatar = bannerAvatar;
                                                            liveBanner.name = bannerName;
                                                            liveBanner.viewers = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                            liveBanner.message = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                            liveBanner.color = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                            liveBanner.url = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                            if (!(playlist.objects.get(0) instanceof Item.LiveBanner)) {
                                                                playlist.objects.add(0, liveBanner);
                                                            }
                                                        } else {

                                                            MainActivity.liveItem.setVisible(false);
                                                            if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                                playlist.objects.remove(0);
                                                            }

                                                        }
                                                        bannerChanged = false;
                                                        playlist.isUserList = false;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                });

                            }

                        }
                    } catch (Exception e){
                        if(!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                            if(localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                ACRA.getErrorReporter().handleException(e);
                            }
                        }
                    }
                }

            }
        }, 0, 2000);

        // First fetch for this view: widget lists ask for page 1 by number, and other lists ask by
        // id. isUserList records which path the list came from and is copied into the playlist
        // handed to the player.
        if (menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
            requestHelper.fetchWidgetListData(playlistInitial, page);
            playlist.isUserList = false;
        } else {
            requestHelper.fetchUserListData(playlistInitial);
            playlist.isUserList = true;
        }

        // Pull-to-refresh. The "anasayfa" list reloads its ads through MainActivity; any other
        // list repeats its AdManager request and calls reload, which fetches live details and then
        // the list. The analytics label is "homepage" for pager position 0 and "playlist_" plus
        // the position otherwise, for example "playlist_2".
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


                            if(MainActivity.pagePosition == 0){
                                utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "homepage");
                            }else{
                                utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "playlist_"+MainActivity.pagePosition);
                            }

                            if (homepage == null) {
                                homepage = "";
                            }

                            if (homepage.equals("anasayfa")) {
                                MainActivity.reloadAds(myActivity);
                            } else {
                                adManager.checkVast("playlist/" + playlistInitial, adCategory, "anasayfa",  null, 1, myActivity.getResources().getString(R.string.channel_id),getResources().getString(R.string.ad_api_version));
                                reload();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Lets the host repeat the AdManager request for a list other than "anasayfa". It expects
     * onFragmentResume to have built the AdManager and the fragment to be attached.
     */
    public void reloadPlaylistAds() {
        if (homepage == null) {
            homepage = "";
        }
        if (!homepage.equals("anasayfa")) {
            adManager.checkVast("playlist/" + playlistInitial, adCategory, "anasayfa",  null, 1, myActivity.getResources().getString(R.string.channel_id),getResources().getString(R.string.ad_api_version));
        }
    }

    /**
     * Sends a page-view measurement on the UI thread: the main one for "anasayfa", and the second
     * one for any other or null homepage. It then asks for fresh live details; their answer in
     * onLiveEventsFetched calls loadLists, so the list itself is fetched again only after that
     * answer.
     */
    public void reload() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (homepage != null) {
                        if (homepage.equals("anasayfa")) {
                            utils.getGemius().sendGemiusMainTrack();
                        } else {
                            utils.getGemius().sendGemiusSecondTrack();
                        }
                    } else {
                        utils.getGemius().sendGemiusSecondTrack();
                    }
                }
            });
        }

        if (requestHelper != null) {
            requestHelper.fetchLiveDetails(false);
        }

    }

    /**
     * Removes the survey banner once a vote has been stored for pollId, and only when it is the
     * first item of a non-empty list.
     */
    public void removeSurveyBanner() {
        if (!localStorage.getString("survey_voted_" + pollId, "").equals("")) {
            if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playlist.objects.size() != 0) {
                            if (playlist.objects.get(0) instanceof Item.SurveyBanner) {
                                playlist.objects.remove(0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets up the vertical list with 15 spacing between items and a scroll listener that keeps
     * only on-screen ads running. It is skipped when detached, which leaves recyclerView and
     * linearLayoutManager unset.
     */
    private void initView(View view) {

        if (myActivity != null) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            linearLayoutManager = new LinearLayoutManager(myActivity);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastVisibleItemPosition();
                    // On each scroll, ads above the first visible item are paused, visible ones
                    // are resumed, and items after the last visible one are paused. Example: with
                    // items 2 to 5 visible, positions 0 and 1 are paused, 2 to 5 are resumed, and
                    // 6 onward are paused.
                    for (int i = 0; i < first; i++) {
                        AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                        if (helper != null) {
                            helper.pauseAd();
                        }
                    }
                    for (int i = first; i <= last; i++) {
                        AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                        if (helper != null) {
                            // A visible ad that has expired is reloaded rather than resumed.
                            if (helper.isExpired()) {
                                helper.reloadExpiredAd();
                            } else {
                                helper.resumeAd();
                            }
                        }
                    }
                    for (int i = last + 1; i < playlist.objects.size(); i++) {
                        AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                        if (helper != null) {
                            helper.pauseAd();
                        }
                    }
                }
            });
        }
    }

    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Smoothly scrolls to the first item, on the UI thread.
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Fetches the list again from its start. Widget lists reset to page 1 so the answer replaces
     * the list; other lists use the id, so onUserPlaylistFetched treats the answer as a first
     * page. The RequestHelper is made here if none exists yet.
     */
    public void loadLists() {

        if (myActivity != null) {
            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                requestHelper.setListener(requestHelperListener);
            }

            if (menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
                page = 1;
                requestHelper.fetchWidgetListData(playlistInitial, page);
                playlist.isUserList = false;
            } else {
                requestHelper.fetchUserListData(playlistInitial);
                playlist.isUserList = true;
            }

        }
    }

    /**
     * Called by the adapter when the end of the list is reached. The "playlist" menu type asks for
     * the stored "next" value and stops when it is missing or the text "null"; every other menu
     * type raises page and asks for that page number by id.
     */
    @Override
    public void onAtTheEndOfView() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (menuType.equals("playlist")) {
                        if (playlist.playlistObjects.get("next") != null && !playlist.playlistObjects.get("next").equals("null")) {

                            utils.getGoogleAnalytics().sendEventAnalytics("load_more","playlist_"+MainActivity.pagePosition);
                            requestHelper.fetchUserListData(playlist.playlistObjects.get("next"));
                        }
                    } else {
                        // Raised before the request, for example from 1 to 2, so the answer is
                        // treated as an appended page.
                        page += 1;

                        if(MainActivity.pagePosition == 0){
                            utils.getGoogleAnalytics().sendEventAnalytics("load_more","homepage");
                            // Both branches request the same page; only the analytics label
                            // differs.
                            requestHelper.fetchWidgetListData(getArguments().getString("id"), page);
                        } else {
                            utils.getGoogleAnalytics().sendEventAnalytics("load_more","playlist_"+MainActivity.pagePosition);
                            requestHelper.fetchWidgetListData(getArguments().getString("id"), page);
                        }
                    }
                }
            });

        }
    }

    /**
     * The adapter reports the item type and its position in playlist.objects. Each handler runs
     * only while attached, except the player maximize and the analytics calls for a video.
     */
    @Override
    public void onItemClicked(String itemType, final int position) {
        switch (itemType) {
            case "video":
                // The cast expects a "video" report to point at an Item.Video at that position.
                final Item.Video item = (Item.Video) playlist.objects.get(position);

                MainActivity.draggableView.maximize();
                if (MainActivity.pagePosition == 0) {
                    utils.getGoogleAnalytics().sendEventAnalytics("video", "homepage_click/video_" + item.videoObjectsString.get("id") + "/video_pos_" + position);
                    utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "homepage");
                } else {
                    utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "playlist_" + MainActivity.pagePosition);
                    utils.getGoogleAnalytics().sendEventAnalytics("video", "playlist_" + MainActivity.pagePosition + "_click/generatedlist/" + playlist.playlistObjects.get("id") + "/video_" + item.videoObjectsString.get("id") + "/video_pos_" + position);
                }
                if (myActivity != null) {
                    if(listener != null){
                        listener.onShowVideoFromList(playlist, item, position);
                    }
                    Item.Playlist currentPlaylist = new Item.Playlist();
                    currentPlaylist.isUserList = playlist.isUserList;
                    currentPlaylist.objects = new ArrayList<>();
                    currentPlaylist.objects.addAll(playlist.objects);
                    currentPlaylist.playlistObjects.putAll(playlist.playlistObjects);

                    // GoogleBanner300x250 and bottom banners are removed from the copy handed to
                    // the player list. The fragment's own list keeps them, so the video's place in
                    // the copy is handed on.
                    for(int i = 0; i < currentPlaylist.objects.size(); i++){
                        if(currentPlaylist.objects.get(i) instanceof GoogleBanner300x250 || currentPlaylist.objects.get(i) instanceof GoogleBanner300x250Bottom){
                            currentPlaylist.objects.remove(i);
                            // Steps back after a removal so the item that moved into slot i is
                            // checked too; two banners in a row are therefore both removed.
                            i--;
                        }
                    }
                    // indexOf finds the clicked video in the copy. Example: [Video a, Video b,
                    // GoogleBanner300x250, Video c] with c clicked at position 3 gives the copy
                    // [a, b, c] and index 2.
                    MainActivity.showListFromListView(myActivity, currentPlaylist, item, currentPlaylist.objects.indexOf(item));
                }
                break;
            // A live banner click calls onLayoutLiveLoadingShow and hides MainActivity's
            // layoutLiveLoading. After 100 ms it opens LiveActivity with the whole live object,
            // status and ttl from the shared live details.
            case "liveBanner":

                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                if (listener != null) {
                                    listener.onLayoutLiveLoadingShow();
                                }

                                MainActivity.layoutLiveLoading.setVisibility(View.GONE);

                                // The Handler is created on the UI thread, so the delayed start
                                // also runs there.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MainActivity.pagePosition == 0) {
                                            utils.getGoogleAnalytics().sendEventAnalytics("live", "banner_homepage");
                                        } else {
                                            utils.getGoogleAnalytics().sendEventAnalytics("live", "banner_playlist_" + MainActivity.pagePosition);
                                        }
                                        Intent intent = new Intent(myActivity, LiveActivity.class);
                                        intent.putExtra("wholeObject", ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getWholeObject());
                                        intent.putExtra("streamStatus", ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus());
                                        intent.putExtra("ttl", ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getTtl());

                                        // The live-banner event request is sent only when a user
                                        // id is stored.
                                        if (!localStorage.getString("belroto_user_id", "").equals("")) {
                                            SingleRequestClient nstatClient = new SingleRequestClient(myActivity);
                                            nstatClient.execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbLive", MainActivity.currentVideo, ((PartnerApplication) myActivity.getApplicationContext()).getEvents()));
                                        }
                                        startActivity(intent);
                                    }
                                }, 100);
                            }
                        }
                    });

                }
                break;
            case "adBanner":
                // Clicks reported as "adBanner" need no action here.
                break;
            // A masthead video click builds a list holding only the Item.Video entries of this
            // list and puts it into MainActivity.currentPlaylist, starting at index 0. It then
            // asks MainActivity's RequestHelper for the masthead video's details.
            case "adMastheadVideo":
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adMastheadPlaylist = new Item.Playlist();
                            // The new video holds only the masthead's video id; the rest comes
                            // from the details fetch.
                            Item.Video video = new Item.Video();
                            video.videoObjectsString.put("id", MainActivity.adMasthead.video_id);
                            for (int i = 0; i < playlist.objects.size(); i++) {
                                if (playlist.objects.get(i) instanceof Item.Video) {
                                    adMastheadPlaylist.objects.add(playlist.objects.get(i));
                                }
                            }
                            MainActivity.currentIndex = 0;
                            // Before any video has played there is no current playlist (nor its
                            // adapter) yet: one is made to take the masthead playlist.
                            if (MainActivity.currentPlaylist == null) {
                                MainActivity.currentPlaylist = new Item.Playlist();
                            }
                            // The shared playlist is cleared and refilled rather than replaced, so
                            // MainActivity.currentPlaylist keeps pointing at the same object.
                            MainActivity.currentPlaylist.playlistObjects.clear();
                            MainActivity.currentPlaylist.objects.clear();

                            MainActivity.currentPlaylist.playlistObjects.putAll(adMastheadPlaylist.playlistObjects);
                            MainActivity.currentPlaylist.objects.addAll(adMastheadPlaylist.objects);
                            MainActivity.currentPlaylist.isUserList = adMastheadPlaylist.isUserList;

                            if (MainActivity.playlistModeAdapter != null) {
                                MainActivity.playlistModeAdapter.notifyDataSetChanged();
                            }
                            MainActivity.requestHelper.fetchVideoDetails(video);
                        }
                    });

                }
                break;
            // Opens the masthead's click value in AdBrowserActivity.
            case "adMastheadLink":
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(myActivity, AdBrowserActivity.class);
                            intent.putExtra("url", MainActivity.adMasthead.click);
                            startActivity(intent);
                        }
                    });
                }

                break;
            // Switches the main pager to the survey page kept in MainActivity.
            case "surveyBanner":
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.viewPager.setCurrentItem(MainActivity.surveyPositionMain);
                        }
                    });
                }
                break;
        }
    }

    /**
     * MainActivity resolves the redirection first. When the redirection has no "http" in it, the
     * click value is also requested: for example, a scheme-only redirection fires the click
     * request, while a web address does not.
     */
    @Override
    public void onBannerClick(final String redirection, final String click) {
        if (myActivity != null) {
            MainActivity.resolveScheme(redirection, myActivity);
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!redirection.contains("http")) {
                        SingleRequestClient bannerClient = new SingleRequestClient(myActivity);
                        bannerClient.execute(click);
                    }
                }
            });
        }
    }

    /**
     * Drops a failed AdBanner with isGoogleAd set, or a GoogleNativeAd, at the reported position
     * so no empty slot stays; other item types there are left alone. A position no longer in the
     * list throws, and the catch reports it as elsewhere.
     */
    @Override
    public void onAdFailed(final int position) {

        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if ((playlist.objects.get(position) instanceof Item.AdBanner && ((Item.AdBanner) playlist.objects.get(position)).isGoogleAd) || playlist.objects.get(position) instanceof GoogleNativeAd) {
                            playlist.objects.remove(position);
                            adapter.notifyDataSetChanged();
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

    /**
     * Starts the loaded ad, then pauses it at once when its position is outside the first-to-last
     * visible range. isFullyInView is true for any position in that range, partly shown items
     * included. Example: with items 2 to 5 visible, an ad at 7 is started and then paused, while
     * one at 4 keeps running.
     */
    @Override
    public void onAdLoaded(final int position) {

        final int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        boolean isFullyInView = false;
        AdViewHelper helper = adapter.getAdViewHelperForPosition(position);

        if (firstVisibleItem <= position) {
            if (lastVisibleItem >= position) {
                isFullyInView = true;
            }
        }
        if (helper != null) {
            helper.startAd();
            if (!isFullyInView) {
                helper.pauseAd();
            }
        }
    }

    /**
     * Re-places the MainActivity ads in this list. Masthead and AdBanner items are taken out; the
     * masthead goes back at the head unless a live banner is there, adBanner goes at index 3, and
     * adBannerSecond goes at index banners + 9. The adapter is created afterwards if missing. When
     * this is called on the UI thread, as from the fetch callbacks, runOnUiThread runs the
     * Runnable first, so the list is ready before the adapter is built.
     */
    public void refreshAds() {

        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (adapter != null) {
                            adapter.invalidateAdsIfNeeded();
                        }

                        if (playlist != null && playlist.objects != null) {
                            if (playlist.objects.size() != 0) {

                                int banners = 0;
                                for (int i = 0; i < playlist.objects.size(); i++) {
                                    // Takes out Item.AdMasthead and Item.AdBanner entries from an
                                    // earlier pass before the current ads are placed.
                                    if (playlist.objects.get(i) instanceof Item.AdMasthead || playlist.objects.get(i) instanceof Item.AdBanner) {
                                        playlist.objects.remove(i);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                                if (MainActivity.adMasthead != null) {
                                    // A live banner at the head takes precedence:
                                    // MainActivity.adMasthead is set to null, so later passes in
                                    // this and other lists skip the masthead as well.
                                    if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                        MainActivity.adMasthead = null;
                                    } else {
                                        playlist.objects.add(0, MainActivity.adMasthead);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                if (MainActivity.adBanner != null) {
                                    if (playlist != null && playlist.objects != null) {
                                        // Example: a list of ten items gets the banner at index 3,
                                        // and a list of two items gets it at the end, index 2.
                                        if (playlist.objects.size() > 3) {
                                            playlist.objects.add(3, MainActivity.adBanner);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            playlist.objects.add(MainActivity.adBanner);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }


                                if (MainActivity.adBannerSecond != null) {
                                    if (playlist != null && playlist.objects != null) {
                                        // Counts banner-type items so adBannerSecond lands at
                                        // index banners + 9. Example: one LiveBanner, one AdBanner
                                        // and twenty videos give banners = 2 and size 22; since 22
                                        // > 11, it goes in at index 11. The AdManager bottom
                                        // banner uses an offset of 10 instead.
                                        for (int j = 0; j < playlist.objects.size(); j++) {
                                            if (playlist.objects.get(j) instanceof Item.AdBanner || playlist.objects.get(j) instanceof Item.LiveBanner || playlist.objects.get(j) instanceof Item.SurveyBanner || playlist.objects.get(j) instanceof GoogleBanner300x250) {
                                                banners++;
                                            }
                                        }

                                        if (playlist.objects.size() > banners + 9) {
                                            playlist.objects.add(banners + 9, MainActivity.adBannerSecond);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            // A shorter list gets it at the end, unless its last
                                            // item is a GoogleBanner300x250.
                                            if (!(playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleBanner300x250)) {
                                                playlist.objects.add(MainActivity.adBannerSecond);
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }


                                    }
                                }

                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                ACRA.getErrorReporter().handleException(e);
                            }
                        }
                    }

                }
            });
        }

        if (myActivity != null) {
            // The adapter is made only when missing; later passes rely on the notify calls above.
            if (adapter == null) {
                adapter = new ListFragmentVideoListAdapter(playlist.objects, myActivity, localStorage, utils);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Redraws after ad inserts. From the UI thread, a Handler posts the notify as a new message,
     * so it runs only after the code now running on the UI thread has returned.
     */
    public void userPlaylistAdRefresh() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }
}

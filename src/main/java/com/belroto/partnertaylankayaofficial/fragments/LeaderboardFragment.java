/*
 * Shows a leaderboard screen with two panes: a point table and weekly or monthly user rankings,
 * each fed by a RecyclerView adapter. Data loads as a chain. loadData asks RequestHelper for the
 * point table, and that reply requests the week timeline, whose reply requests the month one,
 * whose reply requests the "all" one. The timeline counter decides how onTimelineFetched handles
 * each reply. reload resets the counter, lists, page numbers and flags, strips ad items from the
 * point table, and hooks AdManager so that any ad reply, failure or error also calls loadData.
 * After the chain ends, scrolling to the end of a list asks for that period's next page, and the
 * reply is appended to the list that the fetched flags and currentShown point to.
 */
package com.belroto.partnertaylankayaofficial.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.LeaderboardBanner;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnertaylankayaofficial.adapters.LeaderboardUserTimelineAdapter;
import com.belroto.partnertaylankayaofficial.models.LeaderboardHeader;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.fragment.FragmentLifeCycle;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnertaylankayaofficial.utils.share.ShareHelper;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * Implements the point table adapter's listener (end of list and failed ad slots) and the fragment
 * life-cycle hooks the host calls on pause and resume.
 */
public class LeaderboardFragment extends Fragment implements LeaderboardPointTableAdapter.Listener, FragmentLifeCycle {
    /**
     * Set in onAttach and cleared in onDetach and onDestroy; nearly every callback checks it
     * first, so replies that arrive after detach skip their UI work.
     */
    Activity myActivity;
    RequestHelper requestHelper;
    RequestHelperListener requestHelperListener;
    OkHttpClient client;
    AdManager adManager;
    Typeface tfMedium;
    Typeface tfRegular;
    Utils utils;
    /**
     * Filled from an AdManager reply; when present it is placed at index 0 of both timeline lists
     * as they are built.
     */
    LeaderboardBanner leaderboardBanner;
    PullRefreshLayout swipeRefreshLayout;
    RelativeLayout loadingLayout;
    RecyclerView recyclerViewPointTable;
    RecyclerView recyclerViewUserRankings;
    RelativeLayout layoutPointTable;
    RelativeLayout layoutUserRankings;
    RelativeLayout layoutBottomUserRankingsLogin;
    RelativeLayout layoutBottomUserRankingsUserDetails;
    TextView textLogin;
    LeaderboardPointTableAdapter leaderboardPointTableAdapter;
    /**
     * Backs the point table adapter and is replaced by each point table reply; reload and
     * onResponse add and remove ad items in it, and onAdFailed removes rows by index.
     */
    ArrayList<Object> leaderboardPointTableItems;
    TextView txtUserRankingsLogin;
    TextView txtUserRankingsMyPosition;
    TextView txtUserRankingsMyName;
    TextView txtUserRankingsMyPoints;
    TextView txtMainCup;
    TextView txtMainCupSecond;
    TextView txtViewButton;
    ImageView imgUserRankingsMyImage;
    ImageView imgBadge;
    /**
     * Share text from the arguments; its "<position>" placeholder is replaced with the stored
     * weekly position and a period before sharing.
     */
    String shareText;
    LocalStorage localStorage;
    LeaderboardUserTimelineAdapter monthLeaderboardUserTimelineAdapter;
    LeaderboardUserTimelineAdapter weekLeaderboardUserTimelineAdapter;
    String loginTable;
    String pointsTableTitleOne;
    String pointsTableTitleTwo;
    String collectPointsButtonText;
    String appColor;
    /**
     * Set from outside the fragment; when the month list arrives, notifString "week" or "month"
     * picks the list shown, and cameFromNotif is then cleared so this happens once per load.
     */
    public boolean cameFromNotif = false;
    public String notifString = "";
    /**
     * Rounded background in the app color for the button's normal state; shapeShare is the
     * fixed-color variant used once the button turns into the share button.
     */
    GradientDrawable shape;
    GradientDrawable shapeShare;

    /**
     * Page numbers for the next timeline request; reload sets them to 1 and each end-of-list load
     * adds one before requesting.
     */
    int pageWeek = 1;
    int pageMonth = 1;
    int pageAll = 1;

    /**
     * Which timeline reply is expected next. 1 means the first week page, 2 means the first
     * month page and 4 means the "all" reply. Any other value means a later page from scrolling,
     * routed by currentShown and the fetched flags.
     */
    int timeline = 1;
    /**
     * Set when a page brings fewer than 14 users, which is taken as the last page; while set,
     * scrolling to the end no longer requests more for that period.
     */
    boolean weekDoneLoading = false;
    boolean monthDoneLoading = false;
    boolean allDoneLoading = false;

    /**
     * True once the latest reply for that period is handled; an end-of-list load sets it false,
     * and the paging branch only appends a reply to a period whose flag is false and which is
     * currently shown.
     */
    boolean weekFetched = false;
    boolean monthFetched = false;

    /**
     * Rows for the week and month timelines, built in the order banner (if any), header, then
     * users, so index 0 is not always the header; paging appends users to the end.
     */
    ArrayList<Object> weekLeaderboardUser = new ArrayList<Object>();
    ArrayList<Object> monthLeaderboardUser = new ArrayList<Object>();

    /**
     * Either "week" or "month"; passed to each new adapter, used to route paging replies, and
     * reset to "week" by reload.
     */
    String currentShown = "week";

    /**
     * Keeps the host only when the context is an Activity; otherwise myActivity stays null and
     * setup that needs it is skipped.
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
     * Builds the RequestHelper listener that drives the load chain, then lazily takes the shared
     * storage, HTTP client and utils from the application and builds the RequestHelper and
     * AdManager. It runs on every reload, so the listener object is rebuilt each time, but the
     * RequestHelper is created, and its listener attached, only the first time. That first
     * listener keeps working because it reads the fragment's fields, not copies of them.
     */
    private void initialize() {
        if(myActivity != null) {
            requestHelperListener = new RequestHelperListener() {

                // Handles one timeline reply on the UI thread, chosen by timeline. A value of 1
                // builds the week list and asks for month. A value of 2 builds the month list,
                // asks for "all" and attaches paging listeners. A value of 4 only refreshes
                // adapters, and any later value appends a page. Every branch ends by stopping the
                // pull-to-refresh indicator.
                @Override
                public void onTimelineFetched(final ArrayList<LeaderboardUser> leaderboardUserArray) {
                    // Falls back to a new LocalStorage when none exists yet, since every branch
                    // below reads the user id from it.
                    if (myActivity != null && localStorage == null)
                        localStorage = new LocalStorage(myActivity);
                    try {
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (timeline == 1) {

                                        // Kullanıcı giriş yapmadıysa giriş alanı, yaptıysa kullanıcı detayları gösterilir
                                        if (localStorage.getString("belroto_user_id", "").equals("")) {
                                            // No stored user id means a guest, so the login prompt
                                            // replaces the user's own row.
                                            layoutBottomUserRankingsLogin.setVisibility(View.VISIBLE);
                                            layoutBottomUserRankingsUserDetails.setVisibility(View.GONE);
                                        } else {
                                            if (localStorage != null && !localStorage.getString("belroto_user_id", "").equals("")) {
                                                txtUserRankingsMyName.setText(localStorage.getString("belroto_user_name", ""));
                                                GlideHelper.loadImage(myActivity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgUserRankingsMyImage, localStorage.getString("belroto_user_avatar", ""));
                                                if (!localStorage.getString("belroto_user_badge", "").equals("")) {
                                                    GlideHelper.loadImage(myActivity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgBadge, localStorage.getString("belroto_user_badge", ""));
                                                    imgBadge.setVisibility(View.VISIBLE);
                                                } else
                                                    imgBadge.setVisibility(View.INVISIBLE);
                                                // The bottom row shows the weekly total from the
                                                // stored int, formatted by Utils and followed by the
                                                // localized points word.
                                                txtUserRankingsMyPoints.setText(Utils.formatNumber(String.valueOf(localStorage.getInt("user_points_week", 0))) + " " + myActivity.getResources().getString(R.string.points));
                                                layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                                layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);
                                            }
                                            layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                            layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);
                                        }

                                        // Marks the first week page as handled so a later paging
                                        // reply is not appended to week by mistake.
                                        weekFetched = true;

                                        // Header'ı ekle
                                        LeaderboardHeader leaderboardHeader = new LeaderboardHeader();
                                        weekLeaderboardUser.add(leaderboardHeader);

                                        for (int i = 0; i < leaderboardUserArray.size(); i++) {
                                            weekLeaderboardUser.add(leaderboardUserArray.get(i));
                                        }

                                        // A full page holds 14 users; for example, 9 users here
                                        // mark week as fully loaded, while 14 leave paging open.
                                        if (leaderboardUserArray.size() < 14)
                                            weekDoneLoading = true;
                                        // Eğer banner var ise, item listesinde en başa ekle
                                        if (leaderboardBanner != null) {
                                            // Inserted last but at index 0, so with a banner and
                                            // 14 users the list has 16 rows: banner at 0, header
                                            // at 1 and users from 2.
                                            weekLeaderboardUser.add(0, leaderboardBanner);
                                        }
                                        // A fresh adapter is built over the new list and set on
                                        // the RecyclerView with a new layout manager, so week is
                                        // shown first.
                                        weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, weekLeaderboardUser, currentShown, utils, localStorage);
                                        if (weekLeaderboardUser != null) {
                                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                            recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                                            recyclerViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                                            weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                            // Scrolls to the first row so a rebuilt week list
                                            // opens at its top.
                                            recyclerViewUserRankings.scrollToPosition(0);
                                        }

                                        // Advances to 2 before requesting, so the month reply is
                                        // handled by the next branch; the month request uses
                                        // pageMonth, which reload set to 1.
                                        timeline++;
                                        requestHelper.fetchLeaderboardTimeline("month", pageMonth, localStorage.getString("belroto_user_id", ""));

                                    } else if (timeline == 2) {
                                        // The month list is built the same way as week, but its
                                        // adapter is not attached here, so week stays on screen
                                        // unless a notification asks for month.
                                        monthFetched = true;

                                        // Header'ı ekle
                                        LeaderboardHeader leaderboardHeader = new LeaderboardHeader();
                                        monthLeaderboardUser.add(leaderboardHeader);

                                        for (int i = 0; i < leaderboardUserArray.size(); i++) {
                                            monthLeaderboardUser.add(leaderboardUserArray.get(i));
                                        }

                                        if (leaderboardUserArray.size() < 14)
                                            monthDoneLoading = true;
                                        // Eğer banner var ise, item listesinde en başa ekle
                                        if (leaderboardBanner != null) {
                                            monthLeaderboardUser.add(0, leaderboardBanner);
                                        }
                                        monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, monthLeaderboardUser, currentShown, utils, localStorage);
                                        timeline++;
                                        // The "all" request also sends pageMonth; its reply's
                                        // users are not read, since the timeline 4 branch only
                                        // refreshes adapters.
                                        requestHelper.fetchLeaderboardTimeline("all", pageMonth, localStorage.getString("belroto_user_id", ""));

                                        // Eğer notifden geldiyse...
                                        if (cameFromNotif) {
                                            // Any other notifString value leaves the week list
                                            // showing, but the flag is still cleared below.
                                            switch (notifString) {
                                                case "week":
                                                    currentShown = "week";
                                                    weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, weekLeaderboardUser, currentShown, utils, localStorage);
                                                    if (weekLeaderboardUser != null) {
                                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                                        // Only this notification path stacks the week list
                                                        // from the end; the normal week and month paths use
                                                        // a default layout manager.
                                                        mLayoutManager.setStackFromEnd(true);
                                                        recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                                                        recyclerViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                                                        weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                        recyclerViewUserRankings.scrollToPosition(0);
                                                    }
                                                    // Header güncellenecek, telefondaki current_user'a göre
                                                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                                                        // Here the points and position come from the stored
                                                        // leaderboard strings rather than the user_points
                                                        // ints used elsewhere, and the position is shown as
                                                        // "#" followed by its formatted value.
                                                        String myPoint = Utils.formatNumber(localStorage.getString("leaderboard_points_week", "0")) + " " + myActivity.getResources().getString(R.string.points);
                                                        String myposition = "#" + Utils.formatNumber(localStorage.getString("leaderboard_position_week", "0"));
                                                        txtUserRankingsMyPoints.setText(myPoint);
                                                        txtUserRankingsMyPosition.setText(myposition);
                                                    }
                                                    break;
                                                case "month":
                                                    currentShown = "month";
                                                    monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, monthLeaderboardUser, currentShown, utils, localStorage);
                                                    if (monthLeaderboardUser != null) {
                                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                                        recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                                                        recyclerViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);
                                                        monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                    }
                                                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                                                        String myPoint = Utils.formatNumber(String.valueOf(localStorage.getInt("user_points_month", 0))) + " " + myActivity.getResources().getString(R.string.points);
                                                        txtUserRankingsMyPoints.setText(myPoint);
                                                    }
                                                    break;
                                            }
                                            cameFromNotif = false;
                                        }

                                        // Together with the increment above, timeline is now 4, so
                                        // the next reply is the "all" reply and later ones go to
                                        // the paging branch.
                                        timeline++;
                                        setListeners();
                                    } else if (timeline == 4) {
                                        // Moves past 4 so the paging listeners' timeline > 4
                                        // checks pass and any later reply goes to the paging
                                        // branch.
                                        timeline++;
                                        notifyAllLists();
                                    } else {
                                        // Week is checked before month, and a branch runs only
                                        // when its fetched flag is false and its period is on
                                        // screen. If both flags are already true, or the pending
                                        // period is not the one shown, the reply is dropped and
                                        // only the refresh indicator is stopped.
                                        if (!weekFetched && currentShown.equals("week")) {
                                            // Yeni sayfa listeye eklenir, adapter güncellenir
                                            if (leaderboardUserArray.size() > 0) {
                                                for (int i = 0; i < leaderboardUserArray.size(); i++) {
                                                    // The position follows the last user's, so the
                                                    // header and any banner are not counted. For
                                                    // example, after user 14 the next one is 15.
                                                    leaderboardUserArray.get(i).setPosition(((LeaderboardUser) weekLeaderboardUser.get(weekLeaderboardUser.size() - 1)).getPosition() + 1);
                                                    weekLeaderboardUser.add(leaderboardUserArray.get(i));
                                                    weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                }
                                                setListeners();
                                            }
                                            // An empty page skips the loop and the setListeners
                                            // call, but 0 is below 14 so week paging is marked
                                            // finished anyway. The listeners the end-of-list
                                            // handler removed stay unset until a header click
                                            // reattaches them.
                                            if (leaderboardUserArray.size() < 14)
                                                weekDoneLoading = true;
                                            weekFetched = true;
                                        } else if (!monthFetched && currentShown.equals("month")) {
                                            // Yeni sayfa listeye eklenir, adapter güncellenir
                                            if (leaderboardUserArray.size() > 0) {
                                                for (int i = 0; i < leaderboardUserArray.size(); i++) {
                                                    // Numbered like week: each new user takes the last
                                                    // row's position plus one, so the last row must be a
                                                    // user. That holds here because an empty first page
                                                    // sets the done flag, and the done flag blocks
                                                    // paging.
                                                    leaderboardUserArray.get(i).setPosition(((LeaderboardUser) monthLeaderboardUser.get(monthLeaderboardUser.size() - 1)).getPosition() + 1);
                                                    monthLeaderboardUser.add(leaderboardUserArray.get(i));
                                                    monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                }
                                                setListeners();
                                            }
                                            if (leaderboardUserArray.size() < 14)
                                                monthDoneLoading = true;
                                            monthFetched = true;
                                        }
                                    }

                                    // Runs for every reply, so the indicator stops after each step
                                    // of the chain and after each page.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Reports to ACRA only when the crash reporting setting equals "all"; an
                        // empty or any other value swallows the error.
                        if (!(localStorage.getString("settings.crashReporting.url", "").equals("")))
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(e);
                    }
                }

                // First step of the chain after loadData. It replaces the point table list and
                // adapter, shows either the login prompt or the user row, then requests the first
                // week page, which starts onTimelineFetched at timeline 1.
                @Override
                public void onLeaderboardActivitiesFetched(final ArrayList<Object> leaderboardPointTable) {
                    if(myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                leaderboardPointTableItems = leaderboardPointTable;
                                leaderboardPointTableAdapter = new LeaderboardPointTableAdapter(myActivity, R.layout.layout_item_leaderboard_point_table, leaderboardPointTableItems, utils, localStorage);
                                // The fragment listens to the point table adapter so failed ad
                                // slots reach onAdFailed.
                                leaderboardPointTableAdapter.setListener(LeaderboardFragment.this);
                                if (leaderboardPointTableItems != null) {
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerViewPointTable.setLayoutManager(mLayoutManager);
                                    recyclerViewPointTable.setAdapter(leaderboardPointTableAdapter);
                                }
                                leaderboardPointTableAdapter.notifyDataSetChanged();

                                // Kullanıcı giriş yaptı ile kullanıcı verisini ve sıralamayı dolduracağız.
                                if (localStorage.getString("belroto_user_id", "").equals("")) {
                                    layoutBottomUserRankingsLogin.setVisibility(View.VISIBLE);
                                    layoutBottomUserRankingsUserDetails.setVisibility(View.GONE);
                                } else {
                                    layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                    layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);
                                }
                                // Uses pageWeek, which reload resets to 1, and an empty id for
                                // guests.
                                requestHelper.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("belroto_user_id", ""));
                            }
                        });
                    }
                }

            };

            if(myActivity != null) {

                // Reuses the storage set in onViewCreated; the application's storage is only taken
                // when none exists.
                if(localStorage == null)
                    localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();

                if (client == null)
                    client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();

                if (utils == null)
                    utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();

                // Created once and kept across reloads; later calls to initialize do not replace
                // it.
                if (requestHelper == null) {
                    requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                    requestHelper.setListener(requestHelperListener);
                }

                // AdManager is rebuilt on every initialize. With no stored VNET_AD it gets empty
                // host and ad values, and with VNET_HOST "home" it gets "home". Otherwise it gets
                // the stored host; in both latter cases it also gets the stored ad value.
                if (localStorage.getString("VNET_AD", "").equals(""))
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                else if (localStorage.getString("VNET_HOST", "").equals("home"))
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                else
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
            }
        }
    }

    /**
     * Inflates the layout only; views are looked up in onViewCreated through initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_leaderboard, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the texts and color from the fragment arguments, which must be set. appColor must
        // be a string Color.parseColor accepts, such as "#RRGGBB", or building the shapes below
        // throws.
        collectPointsButtonText = getArguments().getString("collectPointsButtonText");
        loginTable = getArguments().getString("loginTitle");
        pointsTableTitleOne = getArguments().getString("pointsTableTitleOne");
        pointsTableTitleTwo = getArguments().getString("pointsTableTitleTwo");
        appColor = getArguments().getString("color");
        shareText = getArguments().getString("shareText");

        // Fonts are optional; when they are not loaded, the views below keep their default
        // typeface.
        try {
            if (myActivity != null) {
                tfMedium = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Medium.ttf");
                tfRegular = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            }
        } catch (NullPointerException e) {
            if (!(localStorage.getString("settings.crashReporting.url", "").equals("")))
                if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
        }

        // Both shapes are built before initView because the login and view buttons take them as
        // backgrounds there.
        shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.parseColor(appColor));

        shapeShare = new GradientDrawable();
        shapeShare.setCornerRadius(8);
        shapeShare.setColor(Color.parseColor("#037AC9"));

        // A new LocalStorage replaces any existing one each time the view is created, before
        // initialize runs.
        if (myActivity != null) {
            localStorage = new LocalStorage(myActivity);
        }

        initView(view);
    }

    private void initView(View v) {
        // initialize comes first so requestHelper and adManager exist before the click and refresh
        // handlers, reload and loadData use them.
        initialize();

        imgBadge = (ImageView) v.findViewById(R.id.imgBadge);

        loadingLayout = (RelativeLayout) v.findViewById(R.id.loadingLayout);

        swipeRefreshLayout = (PullRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

        layoutPointTable = (RelativeLayout) v.findViewById(R.id.layoutPointTable);
        layoutUserRankings = (RelativeLayout) v.findViewById(R.id.layoutUserRankings);
        layoutBottomUserRankingsLogin = (RelativeLayout) v.findViewById(R.id.layoutBottomUserRankingsLogin);
        layoutBottomUserRankingsUserDetails = (RelativeLayout) v.findViewById(R.id.layoutBottomUserRankingsUserDetails);

        recyclerViewUserRankings = (RecyclerView) v.findViewById(R.id.recyclerViewUserRankings);
        // Both lists get the same 15-unit vertical gap between rows.
        recyclerViewUserRankings.addItemDecoration(new VerticalSpaceItemDecoration(15));
        recyclerViewPointTable = (RecyclerView) v.findViewById(R.id.recyclerViewPointTable);
        recyclerViewPointTable.addItemDecoration(new VerticalSpaceItemDecoration(15));

        txtMainCup = (TextView) v.findViewById(R.id.txtMainCup);
        txtMainCupSecond = (TextView) v.findViewById(R.id.txtMainCupSecond);
        txtUserRankingsLogin = (TextView) v.findViewById(R.id.txtUserRankingsLogin);
        txtUserRankingsMyPosition = (TextView) v.findViewById(R.id.txtUserRankingsMyPosition);
        txtUserRankingsMyName = (TextView) v.findViewById(R.id.txtUserRankingsMyName);
        txtUserRankingsMyPoints = (TextView) v.findViewById(R.id.txtUserRankingsMyPoints);

        textLogin = (TextView) v.findViewById(R.id.textLogin);

        imgUserRankingsMyImage = (ImageView) v.findViewById(R.id.imgUserRankingsMyImage);

        // Starts empty so reload can scan it and ad replies can add to it before the first point
        // table reply replaces it.
        leaderboardPointTableItems = new ArrayList<Object>();

        txtViewButton = (TextView) v.findViewById(R.id.txtViewButton);
        if (tfMedium != null) {
            txtViewButton.setTypeface(tfMedium);
            txtUserRankingsLogin.setTypeface(tfMedium);
        }
        txtUserRankingsLogin.setText(loginTable);
        // Opens the social login dialog on the UI thread, passing the shared RequestHelper and the
        // main activity's Twitter client.
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginUserInterface.show(myActivity, requestHelper, MainActivity.twitterAuthClient, "Takipçi Ligi'ni görüntülemek için sosyal medya hesaplarınızı kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                }
            }
        });
        textLogin.setBackground(shape);
        txtViewButton.setBackground(shape);
        txtViewButton.setText(collectPointsButtonText);
        // The button toggles by state. While the point table is hidden, a tap shows it, hides the
        // rankings and turns the button into a share button. While the table is shown, a tap
        // shares the text with the weekly position filled in.
        txtViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutPointTable.getVisibility() == View.GONE) {
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "get_points_click");
                    txtViewButton.setBackground(shapeShare);
                    if(myActivity != null) {
                        txtViewButton.setText(myActivity.getResources().getString(R.string.shareLeaderboard));
                    }
                    layoutPointTable.setVisibility(View.VISIBLE);
                    layoutUserRankings.setVisibility(View.GONE);
                } else {
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "share_click");
                    // For example, a stored weekly position "12" turns "<position>" into "12.";
                    // with no stored position, only the period is inserted.
                    String mShareText = shareText.replace("<position>", localStorage.getString("leaderboard_position_week", "") + ".");
                    ShareHelper.showText(myActivity, mShareText);
                }
            }
        });

        txtUserRankingsMyPoints.setTextColor(Color.parseColor(appColor));

        if (tfMedium != null) {
            txtMainCup.setTypeface(tfMedium);
            txtMainCupSecond.setTypeface(tfMedium);
        }
        txtMainCup.setText(pointsTableTitleOne);
        txtMainCupSecond.setText(pointsTableTitleTwo);

        // Pull to refresh starts the indicator, sends tracking events, resets state through
        // reload, then asks AdManager for ads. The ad listener set in reload calls loadData, which
        // restarts the load chain.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            utils.getGemius().sendGemiusSecondTrack();
                            utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "leaderboard");
                        }
                    });
                }
                reload();
                if(myActivity != null) {
                    if(adManager != null)
                        adManager.checkVast("", "leaderboard", "leaderboard", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
                }
            }
        });

        // initView calls loadData directly after reload, so the chain starts without an ad
        // request; a later ad reply calls loadData again.
        reload();
        loadData();
    }

    /**
     * Smoothly scrolls both panes to their first row on the UI thread.
     */
    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerViewPointTable.smoothScrollToPosition(0);
                    recyclerViewUserRankings.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Point table end-of-list callback; no paging is done for the point table.
     */
    @Override
    public void onAtTheEndOfView() {

    }

    /**
     * Removes a point table row whose ad failed to load, but only for Google banner types or an
     * AdBanner flagged as a Google ad; other rows at that position stay. A position beyond the
     * list throws inside the try and is only reported.
     */
    @Override
    public void onAdFailed(final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (leaderboardPointTableItems.get(position) instanceof GoogleBanner300x250 || leaderboardPointTableItems.get(position) instanceof GoogleBanner320x50 || leaderboardPointTableItems.get(position) instanceof GoogleBanner320x100) {
                            leaderboardPointTableItems.remove(position);
                            leaderboardPointTableAdapter.notifyDataSetChanged();
                        } else if (leaderboardPointTableItems.get(position) instanceof Item.AdBanner) {
                            if (((Item.AdBanner) leaderboardPointTableItems.get(position)).isGoogleAd) {
                                leaderboardPointTableItems.remove(position);
                                leaderboardPointTableAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        if (!(localStorage.getString("settings.crashReporting.url", "").equals("")))
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(e);
                    }
                }
            });
        }
    }

    /**
     * Resets the timeline state for a fresh load chain and rewires AdManager. It does not request
     * data itself; data loads on the next loadData call, either directly from initView or from the
     * ad listener.
     */
    public void reload() {
        initialize();

        // UI elements will be set empty and monitoring view if user scrolls to the end of the view will be stoped.
        currentShown = "week";
        // Detaches paging listeners first so end-of-list callbacks from the current adapters
        // cannot request pages while the state below is reset, then refreshes those adapters.
        setEmptyListeners();
        notifyAllLists();

        // With timeline back at 1, the next timeline reply rebuilds the week list from scratch.
        timeline = 1;
        weekFetched = false;
        monthFetched = false;
        weekDoneLoading = false;
        monthDoneLoading = false;

        pageWeek = 1;
        pageMonth = 1;

        // New list objects; the next timeline replies append to them and build new adapters over
        // them.
        weekLeaderboardUser = new ArrayList<Object>();
        monthLeaderboardUser = new ArrayList<Object>();

        try {
            // Walks backwards so removing a row does not shift indices still to be checked. It
            // drops the two banner types that onResponse adds, so those ads do not pile up across
            // refreshes.
            for (int i = leaderboardPointTableItems.size() - 1; i >= 0; i--) {
                if (leaderboardPointTableItems.get(i) instanceof GoogleBanner300x250)
                    leaderboardPointTableItems.remove(i);
                else if (leaderboardPointTableItems.get(i) instanceof Banner300x250)
                    leaderboardPointTableItems.remove(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myActivity != null) {

            if (localStorage == null)
                localStorage = new LocalStorage(myActivity);

            // Built here only if initialize could not build it; the setRequestListener call below
            // needs it to exist.
            if (adManager == null) {
                if (localStorage.getString("VNET_AD", "").equals(""))
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                else if (localStorage.getString("VNET_HOST", "").equals("home"))
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                else
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
            }
        }

        // Every outcome of an ad request ends in loadData on the UI thread, whether ads arrive,
        // the reply is empty, or the request fails or errors. The leaderboard therefore loads with
        // or without ads.
        adManager.setRequestListener(new AdManager.Listener() {
            @Override
            public void onFailure() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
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
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onResponse(final ArrayList<Object> adObjects) {

                // Sorts ad objects by type. The leaderboard banner is kept for the timeline lists,
                // and 300x250 banners go to the end of the point table list. An interstitial is
                // loaded only when none is held yet.
                if (adObjects.size() > 0) {
                    for (int i = 0; i < adObjects.size(); i++) {
                        if (adObjects.get(i) instanceof LeaderboardBanner) {
                            leaderboardBanner = (LeaderboardBanner) adObjects.get(i);
                        }
                        if (adObjects.get(i) instanceof Banner300x250) {
                            Banner300x250 tempObject = (Banner300x250) adObjects.get(i);
                            leaderboardPointTableItems.add(tempObject);
                        }
                        if (adObjects.get(i) instanceof GoogleBanner300x250) {
                            GoogleBanner300x250 tempObject = (GoogleBanner300x250) adObjects.get(i);
                            leaderboardPointTableItems.add(tempObject);
                        }
                        if (adObjects.get(i) instanceof Interstitial) {
                            if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                                final Interstitial interstitial = (Interstitial) adObjects.get(i);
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
                    // Ads are collected before loadData so the banner is in place when the
                    // timeline lists are built.
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        });
                    }
                } else {
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        });
                    }
                }
            }

            @Override
            public void adDataLoad(long loadTimeMillis) {

            }
        });
    }

    /**
     * Same toggle as the view button's click handler, for callers outside the fragment; it does
     * nothing before attach.
     */
    public void pointTableHandler() {
        if (myActivity != null) {
            if (layoutPointTable.getVisibility() == View.GONE) {
                utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "get_points_click");
                txtViewButton.setBackground(shapeShare);
                if(myActivity != null) {
                    txtViewButton.setText(myActivity.getResources().getString(R.string.shareLeaderboard));
                }
                layoutPointTable.setVisibility(View.VISIBLE);
                layoutUserRankings.setVisibility(View.GONE);
            } else {
                utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "share_click");
                String mShareText = shareText.replace("<position>", localStorage.getString("leaderboard_position_week", "") + ".");
                ShareHelper.showText(myActivity, mShareText);
            }
        }
    }

    /**
     * Shares directly without switching panes, using the same placeholder replacement.
     */
    public void shareHandler() {
        if (myActivity != null) {
            utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "share_click");
            String mShareText = shareText.replace("<position>", localStorage.getString("leaderboard_position_week", "") + ".");
            ShareHelper.showText(myActivity, mShareText);
        }
    }

    /**
     * Returns to the rankings pane and restores the button's normal look and text; it does nothing
     * before the views are found.
     */
    public void changeTimelineView() {
        if (txtViewButton == null || layoutPointTable == null || layoutUserRankings == null)
            return;

        txtViewButton.setBackground(shape);
        txtViewButton.setText(collectPointsButtonText);
        layoutPointTable.setVisibility(View.GONE);
        layoutUserRankings.setVisibility(View.VISIBLE);
    }

    /**
     * True only while the point table pane is visible; false before the view exists.
     */
    public boolean getVisibility() {
        if (layoutPointTable == null)
            return false;
        if (layoutPointTable.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    /**
     * Posts the refresh to the calling thread's looper, so both adapters are notified after the
     * current work there; null adapters are skipped.
     */
    public void notifyAllLists() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (weekLeaderboardUserTimelineAdapter != null)
                    weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                if (monthLeaderboardUserTimelineAdapter != null)
                    monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Switches the rankings pane to the period tapped in a header. "all" changes nothing, and
     * tapping the period already shown only re-attaches listeners. A switch builds a new adapter
     * over the kept list and updates the user's points from the stored int for that period.
     */
    public void onClickHandler(String period) {
        switch(period) {
            case "all":
                break;
            case "month":
                if(!currentShown.equals("month")) {
                    currentShown = "month";
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "this_month_click");
                    if (myActivity != null) {
                        monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, monthLeaderboardUser, currentShown, utils, localStorage);
                        if (monthLeaderboardUser != null) {
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                            recyclerViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);
                            monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                        }
                    }
                    notifyAllLists();
                    if(!localStorage.getString("belroto_user_id", "").equals("")) {
                        String myPoint = Utils.formatNumber(String.valueOf(localStorage.getInt("user_points_month", 0))) + " " + myActivity.getResources().getString(R.string.points);
                        txtUserRankingsMyPoints.setText(myPoint);
                    }
                }
                break;
            case "week" :
                if(!currentShown.equals("week")) {
                    currentShown = "week";
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "this_week_click");
                    if (myActivity != null) {
                        weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, weekLeaderboardUser, currentShown, utils, localStorage);
                        if (weekLeaderboardUser != null) {
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                            recyclerViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                            weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                        }
                    }
                    notifyAllLists();
                    if(!localStorage.getString("belroto_user_id", "").equals("")) {
                        String myPoint = Utils.formatNumber(String.valueOf(localStorage.getInt("user_points_week", 0))) + " " + myActivity.getResources().getString(R.string.points);
                        txtUserRankingsMyPoints.setText(myPoint);
                    }
                }
                break;
        }

        // Called for every period, so a header tap also re-attaches paging listeners that an
        // earlier end-of-list load removed.
        setListeners();
    }

    /**
     * Clears paging listeners so end-of-list callbacks do nothing until setListeners runs again.
     */
    public void setEmptyListeners() {
        if(monthLeaderboardUserTimelineAdapter != null)
            monthLeaderboardUserTimelineAdapter.setListener(null);
        if(weekLeaderboardUserTimelineAdapter != null)
            weekLeaderboardUserTimelineAdapter.setListener(null);
    }

    // Bu fonksiyon pagination için gerekli
    // Eğer kullanıcı ekranın en altına kadar gelirse, verinin devamını çekiyoruz.
    public void setListeners() {
        // Both adapters must exist when this runs, since neither is null-checked; the load chain
        // first calls it after the month adapter is built.
        monthLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
            @Override
            public void onAtTheEndOfView() {
                // Pages only after the "all" reply (timeline above 4) and while month has more
                // pages. The listeners are removed before the request so repeated end-of-list
                // callbacks cannot send it twice; the paging branch re-attaches them.
                if(!monthDoneLoading && timeline > 4) {
                    pageMonth++;
                    monthFetched = false;
                    currentShown = "month";
                    notifyAllLists();
                    setEmptyListeners();
                    utils.getGoogleAnalytics().sendEventAnalytics("load_more", "leaderboard");
                    requestHelper.fetchLeaderboardTimeline("month", pageMonth, localStorage.getString("belroto_user_id", ""));
                }
            }

            @Override
            public void onHeaderClick(String period) {
                onClickHandler(period);
            }

            @Override
            public void onBannerClick(final String redirectUrl, final String clickUrl) {
                if (myActivity != null) {

                    try {
                        // Banner clicks open the redirect through the main activity's scheme
                        // handling; a failure there is only reported.
                        MainActivity.resolveScheme(redirectUrl, myActivity);
                    } catch (Exception e) {
                        if (!(localStorage.getString("settings.crashReporting.url", "").equals("")))
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(e);
                    }

                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the redirect holds no "http", the click URL is requested
                            // separately.
                            if (!redirectUrl.contains("http")) {
                                new SingleRequestClient(myActivity)
                                        .execute(new String[]{clickUrl});
                            }
                        }
                    });
                }
            }
        });
        // Mirror of the month listener for week, using pageWeek, weekFetched and weekDoneLoading.
        weekLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
            @Override
            public void onAtTheEndOfView() {
                if(!weekDoneLoading && timeline > 4) {
                    pageWeek++;
                    weekFetched = false;
                    currentShown = "week";
                    notifyAllLists();
                    setEmptyListeners();
                    utils.getGoogleAnalytics().sendEventAnalytics("load_more", "leaderboard");
                    requestHelper.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("belroto_user_id", ""));
                }
            }

            @Override
            public void onHeaderClick(String period) {
                onClickHandler(period);
            }

            @Override
            public void onBannerClick(final String redirectUrl, final String clickUrl) {
                if (myActivity != null) {

                    try {
                        MainActivity.resolveScheme(redirectUrl, myActivity);
                    } catch (Exception e) {
                        if (!(localStorage.getString("settings.crashReporting.url", "").equals("")))
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                ACRA.getErrorReporter().handleException(e);
                    }

                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!redirectUrl.contains("http")) {
                                new SingleRequestClient(myActivity)
                                        .execute(new String[]{clickUrl});
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the load chain; requestHelper must already exist, which initialize ensures while the
     * fragment is attached.
     */
    public void loadData() {
            requestHelper.fetchLeaderboardActivities();
    }

    /**
     * Shows the stored badge image, or hides it while keeping its space when there is no badge or
     * no activity.
     */
    public void loadBadge() {
        if (!localStorage.getString("belroto_user_badge", "").equals("") && myActivity != null) {
            GlideHelper.loadImage(myActivity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgBadge, localStorage.getString("belroto_user_badge", ""));
            imgBadge.setVisibility(View.VISIBLE);
        } else
            imgBadge.setVisibility(View.INVISIBLE);
    }

    /**
     * Nothing to pause here.
     */
    @Override
    public void onFragmentPause() {

    }

    /**
     * Each resume asks AdManager for ads again, and the reply reaches the listener set in reload,
     * which calls loadData. Without a reload, timeline is past 4, so the week reply then lands in
     * the paging branch. There it is used only if a page for the period on screen is still
     * pending, and is otherwise dropped.
     */
    @Override
    public void onFragmentResume() {
        if(myActivity != null) {
            if (adManager != null) {
                adManager.checkVast("", "leaderboard", "leaderboard", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
            }
        }
    }
}

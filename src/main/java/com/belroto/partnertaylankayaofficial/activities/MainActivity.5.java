package com.belroto.partnertaylankayaofficial.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.VideoListAdapter;
import com.belroto.partnertaylankayaofficial.fragments.EventTimelineFragment;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.live.LiveHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.InAppPurchaseHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import github.chenupt.dragtoplayout.DragTopLayout;
import java.util.List;

import org.acra.ACRA;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, NoktaVideoPlayer.Listener, Utils.Listener {

    public boolean searchActive = false;


    public static String requestUrl = "";

    public ListView listSearchResults;

    public static DragTopLayout dragLayout;
    public PagerSlidingTabStrip pagerSlidingTabStrip;
    public static ViewPager viewPager;
    public TextView txtSearchTitle;

    public int playerHeight = 0;
    public int playerWidth = 0;
    public static boolean isFirstLaunch = false;

    public static LocalStorage localStorage;

    public static Utils utils;

    public static RequestHelper requestHelper;

    public SearchView searchView;
    public TextView txtsearchError;

    public VideoListAdapter weeklyMostWatchedAdapter;

    public static TwitterAuthClient twitterAuthClient;

    public static boolean isVideoSimilarNeeded = false;

    public GoogleApiClient googleApiClient;

    public static SocialFeedFragment blogFragment;

    public static int blogPositionMain = -100;
    public static int wallPositionMain;
    public static int surveyPositionMain;
    public static int calendarPositionMain;
    public static int leaderboardPositionMain;
    public static int socialFeedPosition;

    public static LeaderboardFragment leaderboardFragment;

    public static WallFragment wallFragment;

    public static EventTimelineFragment eventTimelineFragment;

    public static SurveyFragment surveyFragment;

    public static List<Fragment> fragmentList; // for update fragment & adapter

    public static Item.Video currentVideo;    //notification için

    public void setupSearchView(MenuItem searchMenuItem) {
        searchMenuItem.setShowAsActionFlags(MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(v, 0);
                        }
                    }
                }, 300);
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searchActive = false;
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listSearchResults.setVisibility(View.GONE);
                        txtSearchTitle.setVisibility(View.GONE);
                        pagerSlidingTabStrip.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        listSearchResults.clearChoices();
                        txtsearchError.setVisibility(View.GONE);
                        if (weeklyMostWatchedAdapter != null) {
                            listSearchResults.setAdapter(weeklyMostWatchedAdapter);
                            weeklyMostWatchedAdapter.notifyDataSetChanged();
                        }
                        if (dragLayout.getState().equals(DragTopLayout.PanelState.COLLAPSED)) {
                            dragLayout.openTopView(true);
                        }
                    }
                }, 300);

                return true; // Return true to collapse action view
            }
        });
    }

    /**
     * Reloads the homepage fragment
     */

    public void refreshHomepageAfterVote() {
        utils.getFragmentHelper().reloadHomepageFragment(fragmentList);
    }


    public void notificationHandler(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getStringExtra("date") != null) {
                utils.colorComponentsDark(this);
                if (!localStorage.getString("belroto_user_id", "").equals("")) {
                new SingleRequestClient(this).execute(utils.getNstat()
                        .getEventUrl(getResources().getString(R.string.channel_id), "lbNotification", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                }

                if (intent.getStringExtra("adId") != null) {
                    requestUrl = "https://ads.example/ct/" + intent.getStringExtra("adId") + "?r=52420@app_pi_android_anasayfa@belroto_pi_android:anasayfa&l=&t=special&userId=" + localStorage.getString("VIRGUL_ID", "") + "&pi=" + getResources().getString(R.string.channel_id);
                    new SingleRequestClient(this).execute(requestUrl);
                }

                if (intent.getStringExtra("home") != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":home:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                } else if (getIntent().getStringExtra("comment") != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":comment:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    Intent commentIntent = new Intent(this, CommentActivity.class);
                    commentIntent.putExtra("id", getIntent().getStringExtra("comment"));
                    commentIntent.putExtra("type", "lastComment");
                    if (getIntent().getStringExtra("postType") != null) {
                        commentIntent.putExtra("from", getIntent().getStringExtra("postType"));
                    }
                    startActivity(commentIntent);
                } else if (intent.getStringExtra("web") != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":web:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    utils.openWebView(intent.getStringExtra("web"), this);

                } else if (intent.getStringExtra("videoId") != null) {
                    if (intent.getStringExtra("custom") != null) {
                        requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":custom-video:" + intent.getStringExtra("notificationId") + ":click";
                        new SingleRequestClient(this).execute(requestUrl);
                    } else {
                        requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":video:" + intent.getStringExtra("notificationId") + ":click";
                        new SingleRequestClient(this).execute(requestUrl);
                    }
                    isVideoSimilarNeeded = true;
                    utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "notification");
                    Item.Video video = new Item.Video();
                    video.videoObjectsString.put("id", getIntent().getStringExtra("videoId"));
                    currentVideo = video;
                    requestHelper.fetchVideoDetails(currentVideo);
                } else if (intent.getStringExtra("playlistId") != null) {
                    if (intent.getStringExtra("custom") != null) {
                        requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":custom-playlist:" + intent.getStringExtra("notificationId") + ":click";
                        new SingleRequestClient(this).execute(requestUrl);
                    } else {
                        requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":playlist:" + intent.getStringExtra("notificationId") + ":click";
                        new SingleRequestClient(this).execute(requestUrl);
                    }

                    utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "notification");
                    requestHelper.fetchUserListData(intent.getStringExtra("playlistId"));
                } else if (intent.getStringExtra("live") != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":live:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    new LiveHelper().show(this, utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbLive", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                } else if (intent.getStringExtra("socialFeed") != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":socialfeed-" + intent.getStringExtra("service") + ":" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    utils.colorComponentsNormal(this);
                    viewPager.setCurrentItem(socialFeedPosition);
                    resolveSocialFeedType(intent.getStringExtra("service"));
                } else if (intent.getStringExtra("leaderboard") != null && leaderboardFragment != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":leaderboard-" + intent.getStringExtra("leaderboard") + ":" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    utils.colorComponentsNormal(this);
                    if (leaderboardFragment != null) {
                        leaderboardFragment.cameFromNotif = true;
                        leaderboardFragment.notifString = getIntent().getStringExtra("leaderboard");
                    }
                    viewPager.setCurrentItem(leaderboardPositionMain);
                } else if (intent.getStringExtra("poll") != null && surveyFragment != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":poll:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    viewPager.setCurrentItem(surveyPositionMain);
                } else if (intent.getStringExtra("wall") != null && wallFragment != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":wall:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    viewPager.setCurrentItem(wallPositionMain);
                } else if (intent.getStringExtra("calendar") != null && eventTimelineFragment != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":calendar:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    viewPager.setCurrentItem(calendarPositionMain);
                } else if (intent.getStringExtra("blog") != null && blogFragment != null) {
                    requestUrl = "https://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() + getResources().getString(R.string.channel_id) + ":blog:" + intent.getStringExtra("notificationId") + ":click";
                    new SingleRequestClient(this).execute(requestUrl);
                    if (intent.getStringExtra("blog").equals("1")) {
                        viewPager.setCurrentItem(blogPositionMain);
                    } else {
                        Intent commentIntent = new Intent(this, CommentActivity.class);
                        commentIntent.putExtra("id", getIntent().getStringExtra("blog"));
                        commentIntent.putExtra("type", "lastComment");
                        if (getIntent().getStringExtra("postType") != null) {
                            commentIntent.putExtra("from", getIntent().getStringExtra("postType"));
                        }
                        startActivity(commentIntent);
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        notificationHandler(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;

        }

        isFirstLaunch = true;

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;
        playerHeight = (displayWidth / 16) * 9;
        playerWidth = displayWidth;

        twitterAuthClient = new TwitterAuthClient();

        initialize();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getResources().getString(R.string.google_client_id)).build();
        ((PartnerApplication) getApplicationContext()).setGso(gso);


        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, ((PartnerApplication) getApplicationContext()).getGso()).build();
        ((PartnerApplication) getApplicationContext()).setGoogleApiClient(googleApiClient);

        prepareActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!localStorage.getString("app.indexing.url", "").equals("")) {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(AppIndex.API).build();
            }
            googleApiClient.connect();
            Action action = utils.getAppIndexingAction(localStorage.getString("app.indexing.title", ""), localStorage.getString("app.indexing.description", ""), localStorage.getString("app.indexing.url", ""));
            PendingResult<Status> result = AppIndex.AppIndexApi.start(googleApiClient, action);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                }
            });
        }
    }

    @Override
    protected void onStop() {
        if (!localStorage.getString("app.indexing.url", "").equals("")) {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(AppIndex.API).build();
            }
            Action action = utils.getAppIndexingAction(localStorage.getString("app.indexing.title", ""), localStorage.getString("app.indexing.description", ""), localStorage.getString("app.indexing.url", ""));
            PendingResult<Status> result = AppIndex.AppIndexApi.end(googleApiClient, action);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                }
            });
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (InAppPurchaseHelper.iInAppBillingService != null) {
                unbindService(InAppPurchaseHelper.serviceConnection);
            }

            if (localStorage != null) {
                localStorage.remove("VNET_HOST");
                localStorage.remove("VNET_AD");
            }

        } catch (Exception e) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }

        System.runFinalization();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

}

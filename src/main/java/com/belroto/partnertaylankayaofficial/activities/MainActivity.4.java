/*
 * Sets up the main screen of a video app: a splash screen with an optional sponsored banner, a
 * tabbed pager of content fragments, a draggable video panel with a similar-videos list under the
 * player, a search-results list and a filter menu for the social feed. prepareActivity binds views
 * into fields, most of them static so fragments and helpers can reach them. It also starts
 * background requests and wires every listener. Page changes pause the fragment on the old page,
 * resume the one on the new page, and switch analytics and menu visibility. Panel drag callbacks
 * coordinate playback, preroll ads and screen orientation. The statics localStorage, utils,
 * requestHelper and adManager are used directly, so they must be non-null before prepareActivity
 * runs.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.task.VirgulTask;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.draggablepanellib.DraggableListener;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.metaballmenulib.MetaballMenu;
import com.belroto.core.metaballmenulib.MetaballMenuImageView;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.PlaylistModeAdapter;
import com.belroto.partnertaylankayaofficial.fragments.CrossPromotionFragment;
import com.belroto.partnertaylankayaofficial.fragments.EventTimelineFragment;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.fragments.WebViewFragment;
import com.belroto.partnertaylankayaofficial.utils.RegisterDevice;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.image.FastBlur;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.image.RoundBitmap;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;

import github.chenupt.dragtoplayout.AttachUtil;
import github.chenupt.dragtoplayout.DragTopLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * Besides the interfaces it implements, the activity registers itself as the click listener of
 * both share buttons and as the video player's listener inside prepareActivity.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        NoktaVideoPlayer.Listener,
        Utils.Listener {

    /**
     * These five lists are only cleared here, always together, when the panel is closed to either
     * side, so they should be treated as one set kept in step.
     */
    public ArrayList<Item.Video> backPressedVideoAL = new ArrayList<>();
    public ArrayList<String> backIds = new ArrayList<>();
    public ArrayList<Item.Playlist> backPressedPlaylistAL = new ArrayList<>();
    public ArrayList<Integer> backPressedPositionAL = new ArrayList<>();
    public ArrayList<Integer> backPressedStatusAL = new ArrayList<>();

    /**
     * Passed to the VirgulTask and RegisterDevice requests built in prepareActivity, so it must be
     * set before that method runs.
     */
    public OkHttpClient client;

    /**
     * A one-shot flag: the next page selection sees it set, clears it and skips that interstitial.
     * Later selections show the interstitial again.
     */
    public static boolean isLogin = false;
    public static boolean isFirstLaunch = false;

    public static Utils utils;
    /**
     * At least one of these three flags must be true for the filter menu to appear on the
     * social-feed page; when all are false it stays hidden.
     */
    public static boolean socialTabsFacebook = false;
    public static boolean socialTabsTwitter = false;
    public static boolean socialTabsInstagram = false;
    public static boolean splashSponsorShown = false;

    /**
     * Indexed by pager page, and used as the fallback in onPageSelected to pause or resume a plain
     * ListViewFragment on a page that matches none of the named positions.
     */
    public static List<Fragment> fragmentList;
    /**
     * Index of the chosen video in its list; set from list clicks, and reset to 0 when a video is
     * picked from search or the weekly list.
     */
    public static int currentIndex;
    /**
     * The page that was last selected; onPageSelected reads it to pause the old fragment before
     * overwriting it with the new index.
     */
    public static int pagePosition;
    public SearchView searchView;
    public TextView txtsearchError;
    public Toolbar toolbarMain;
    public static boolean videoStarted = false;

    public static LinearLayout top_view;
    public static Animation out;
    public static Animation in;

    public static Animation blink;
    public static Timer prerollTimerCD;
    public static Timer prerollTimer;
    public static ListViewFragment homeFragment;
    public static EventTimelineFragment eventTimelineFragment;
    public static WallFragment wallFragment;
    public static CrossPromotionFragment crossPromotionFragment;
    /**
     * Pager indices of the special tabs. Unassigned ones default to 0, while blogPositionMain
     * starts at -100 so it matches no real page until it is set. Home is tested first in every
     * chain, so page 0 still reaches home when homeFragment exists.
     */
    public static int wallPositionMain, calendarPositionMain, crossPromotionPositionMain, blogPositionMain = -100, leaderboardPositionMain, surveyPositionMain;

    public static int socialFeedPosition;
    public static SocialFeedFragment socialFeedFragment;
    public static LeaderboardFragment leaderboardFragment;
    public static SurveyFragment surveyFragment;
    public static SocialFeedFragment blogFragment;
    public static int socialFeedTabsCount = 0;
    /**
     * Parallel to webPositionMain: webFragments.get(z) is the fragment on page
     * webPositionMain.get(z), so both lists must be filled in the same order.
     */
    public static ArrayList<WebViewFragment> webFragments = new ArrayList<>();
    /**
     * Never assigned in this method but iterated on every page change, so it must be non-null
     * before the first swipe.
     */
    public static ArrayList<Integer> webPositionMain;
    public static PlaylistModeAdapter playlistModeAdapter;
    public static Item.Video currentVideo;
    public static Item.Playlist currentPlaylist;
    public static Item.Playlist searchedVideosPL;
    public static Item.Playlist weeklyMostWatchedPL;
    public static RelativeLayout layoutLiveLoading;
    public static RelativeLayout layoutSplash;
    public ImageView splashIcon;
    public static RelativeLayout layoutAdCompanion;
    public static View overlayCompanion;
    public static long durationSponsoredSplash;

    public static TextView loadingText;
    public ImageView splashImage;
    public static ImageView splashImageSponsor;
    public WebView webViewCompanion;
    public static ProgressBar progressBar3;
    public static ProgressBar progressBarSimilar;
    public static WebView adWebView;
    public static LocalStorage localStorage;

    public static RequestHelper requestHelper;

    public TextView splashText;
    public static AdManager adManager;

    public static MetaballMenu metaBallMenu;
    public static MetaballMenuImageView metaBallItemZero;
    public static MetaballMenuImageView metaBallItemOne;
    public static MetaballMenuImageView metaBallItemTwo;
    public static MetaballMenuImageView metaBallItemThree;
    public static MetaballMenuImageView metaBallItemFour;
    public static PlaylistModeAdapter.Listener playlistModeAdapterListener;
    public static DraggableView draggableView;

    public static NoktaVideoPlayer videoPlayer;
    public static boolean draggableViewGone = true;
    public TextView txtSearchTitle;
    public RelativeLayout layoutVideoInfoBig;
    public TextView txtVideoTitleBig;
    public ImageView imgbtnShare;
    public ImageView imgbtnShareFeatured;
    public static ViewPager viewPager;
    public static DragTopLayout dragLayout;

    public static RecyclerView recyclerViewSimilarVideos;
    public ImageView imgCover;
    public ImageView imgAvatar;
    public TextView txtChannelName;
    public ListView listSearchResults;
    public PagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * Set up in prepareActivity as a US-locale number format whose grouping separator is replaced
     * by '.', so 1234567 formats as "1.234.567".
     */
    public DecimalFormat format;
    public DecimalFormatSymbols symbols;
    public ImageSwitcher imgBackgroundView;
    public RelativeLayout backgroundLayout;
    public RelativeLayout draggableTopView;
    public RelativeLayout draggableBottomView;
    public OrientationEventListener orientationListener;
    public Timer splashCountdownTimer;
    public ImageButton imgButtonWebViewBelowPlayerClose;
    public RelativeLayout layoutWebViewBelowPlayer;
    public WebView webViewBelowPlayer;
    public RelativeLayout leaderboardPopupLayout;
    public ImageView leaderboardPopupCloseImageView;
    public TextView leaderboardPopupTitleTextView;
    public TextView leaderboardPopupMessageTextView;


    public static ViewGroup imaAdUIContainer;

    /**
     * Used by the orientation listener: set once the sensor angle passes through 200–300 in full
     * screen, it arms the exit from full screen on the next angle outside 100–330.
     */
    public boolean secondOrientation = false;
    public boolean isFullScreen = false;
    public boolean forcedFullScreen = false;
    public Typeface tfRegular;
    public Typeface tfMedium;
    /**
     * Holds this activity for code that needs an Activity reference for the ad scheme; it is
     * assigned at the very start of prepareActivity.
     */
    public Activity adSchemeActivity;

    @SuppressLint("SetJavaScriptEnabled")
    public void prepareActivity() {

        // Permits every operation on the calling thread, so disk and network work started from the
        // UI thread does not trip StrictMode checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        adSchemeActivity = this;
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
        blink = AnimationUtils.loadAnimation(this, R.anim.blink_splash);
        in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // A NullPointerException while loading the fonts leaves both typefaces null. Later code
        // checks tfMedium before applying it, so text keeps the default font.
        try {
            tfMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            // This pattern repeats across the file: a caught exception is sent to ACRA only when
            // the stored crash-reporting setting equals "all". Any other value, including none
            // stored, drops the exception silently.
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }

        splashImage = (ImageView) findViewById(R.id.splashImage);
        layoutSplash = (RelativeLayout) findViewById(R.id.layoutSplash);
        loadingText = (TextView) findViewById(R.id.loadingText);
        splashIcon = (ImageView) findViewById(R.id.splashIcon);
        splashImageSponsor = (ImageView) findViewById(R.id.splashImageSponsor);

        // The ad web view runs JavaScript with DOM storage, bypasses the HTTP cache so each load
        // fetches fresh content, and renders in a software layer.
        adWebView = (WebView) findViewById(R.id.adWebView);
        adWebView.setWebViewClient(new WebViewClient());
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        adWebView.getSettings().setDomStorageEnabled(true);
        adWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);


        // An empty click listener makes the splash layout clickable, so it swallows taps instead
        // of letting them reach the views beneath it while the splash is showing.
        layoutSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        utils.colorComponentsNormal(this);

        // The app user is fetched only when a user id has already been stored.
        if (!localStorage.getString("belroto_user_id", "").equals("")) {
            requestHelper.fetchAppUser(localStorage.getString("belroto_user_id", ""));
        }

        // The stored VIRGUL_ID decides which request the task sends. With no id stored it asks for
        // a new one; otherwise it puts the stored id into noktaId before executing the other
        // request.
        VirgulTask virgulTask = new VirgulTask(client, localStorage, getApplicationContext());

        virgulTask.localStorage = new LocalStorage(getApplicationContext());
        virgulTask.context = getApplicationContext();
        if (localStorage.getString("VIRGUL_ID", "").equals("")) {
            virgulTask.execute("https://ng.adnetwork.example/nuser");
        } else {
            virgulTask.noktaId = localStorage.getString("VIRGUL_ID", "");
            virgulTask.execute("https://ng.adnetwork.example/mobileApps?app=android");
        }


        // On tablets the progress bar gets a 600-pixel bottom margin; setMargins takes pixel
        // values.
        if (Utils.isTablet(this)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar3.getLayoutParams();
            params.setMargins(0, 0, 0, 600);
            progressBar3.setLayoutParams(params);
        }

        // With no network, a toast is shown and the activity finishes after 4000 ms. The rest of
        // the setup below still runs during that delay.
        if (!utils.isNetworkAvailable()) {
            utils.showConnectionErrorToast(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 4000);
        }

        // The same decoded bitmap feeds two images. The icon gets a rounded copy made before the
        // blur reassigns the variable, so the icon stays sharp. If blurring throws, the background
        // shows the unblurred bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_bg);
        splashIcon.setImageBitmap(RoundBitmap.getRoundedCornerBitmap(bitmap, 25));
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            bitmap = FastBlur.blurImage(bitmap, 100);
        } catch (Exception ex) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(ex);
                }
            }
        }
        splashImage.setImageBitmap(bitmap);

        splashText = (TextView) findViewById(R.id.splashText);
        splashText.setText(getResources().getString(R.string.app_name));
        // The sponsored splash appears only when a banner is stored and the splash layout is
        // visible. It hides the progress bar, shows the stored message, fades in the banner image
        // and loads the sponsor view into the ad web view.
        if (!localStorage.getString("adSponsorSplashBanner", "").equals("") && layoutSplash.getVisibility() == View.VISIBLE) {
            // A stored banner requires a stored duration that Long.parseLong accepts, since this
            // call has no catch around it.
            durationSponsoredSplash = Long.parseLong(localStorage.getString("adSponsorSplashDuration", ""));
            progressBar3.setVisibility(View.GONE);
            splashSponsorShown = true;
            loadingText.setText(localStorage.getString("adSponsorSplashMessage", ""));
            splashImageSponsor.startAnimation(in);
            GlideHelper.loadImage(getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, splashImageSponsor, localStorage.getString("adSponsorSplashBanner", ""));
            utils.getAdWebViewLoader().loadWebView(MainActivity.this, adWebView, localStorage.getString("adSponsorSplashView", ""), "#EEEEEE");
        }

        if (tfMedium != null) {
            splashText.setTypeface(tfMedium);
            loadingText.setTypeface(tfMedium);
        }
        // The blink animation runs on the loading text whether the text is the default or the
        // sponsor message.
        loadingText.startAnimation(blink);

        // Adds 500 to startTime every 500 ms on the timer's own thread, starting immediately.
        // After the tick at 1000 ms it has therefore grown by 1500, since the first increment
        // happens at time 0.
        splashCountdownTimer = new Timer();
        splashCountdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                startTime += 500;
            }
        }, 0, 500);

        adManager.executeInitialInformationRequests();

        metaBallMenu = (MetaballMenu) findViewById(R.id.metaBallMenu);
        metaBallItemZero = (MetaballMenuImageView) findViewById(R.id.metaBallItemZero);
        metaBallItemOne = (MetaballMenuImageView) findViewById(R.id.metaBallItemOne);
        metaBallItemTwo = (MetaballMenuImageView) findViewById(R.id.metaBallItemTwo);
        metaBallItemThree = (MetaballMenuImageView) findViewById(R.id.metaBallItemThree);
        metaBallItemFour = (MetaballMenuImageView) findViewById(R.id.metaBallItemFour);
        // Each menu item passes a fixed feed-source string to the social feed fragment and tints
        // that item. Afterwards, screen and event analytics are sent with whatever source the
        // fragment reports, so an unknown view id still logs the current source.
        metaBallMenu.setMenuClickListener(new MetaballMenu.MetaballMenuClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.metaBallItemZero:
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("all");
                        }
                        if (metaBallItemZero != null) {
                            metaBallItemZero.setBackgroundColor(Color.parseColor("#5C5C5C"));
                        }
                        break;
                    case R.id.metaBallItemOne:
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("twitter");
                        }
                        if (metaBallItemOne != null) {
                            metaBallItemOne.setBackgroundColor(Color.parseColor("#0091FF"));
                        }
                        break;
                    case R.id.metaBallItemTwo:
                        if (socialFeedFragment != null) {

                            socialFeedFragment.setCurrentSocial("facebook");
                        }
                        if (metaBallItemTwo != null) {
                            metaBallItemTwo.setBackgroundColor(Color.parseColor("#3B5998"));
                        }
                        break;
                    case R.id.metaBallItemThree:
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("instagram");
                        }
                        if (metaBallItemThree != null) {
                            metaBallItemThree.setBackgroundColor(Color.parseColor("#3F729B"));
                        }
                        break;
                    case R.id.metaBallItemFour:
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("belroto");
                        }
                        if (metaBallItemFour != null) {
                            metaBallItemFour.setBackgroundColor(Color.parseColor("#FF5206"));
                        }
                        break;
                }
                if (socialFeedFragment != null) {
                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("feed/" + socialFeedFragment.getCurrentSocial() + "_tab");
                    utils.getGoogleAnalytics().sendEventAnalytics("social_feed", socialFeedFragment.getCurrentSocial() + "_tab_click");
                }
            }
        });
        // The menu starts hidden; onPageSelected shows it only on the social-feed page.
        metaBallMenu.setVisibility(View.GONE);

        top_view = (LinearLayout) findViewById(R.id.top_view);

        leaderboardPopupCloseImageView = (ImageView) findViewById(R.id.leaderboardPopupCloseImageView);
        leaderboardPopupMessageTextView = (TextView) findViewById(R.id.leaderboardPopupMessageTextView);
        leaderboardPopupTitleTextView = (TextView) findViewById(R.id.leaderboardPopupTitleTextView);
        leaderboardPopupLayout = (RelativeLayout) findViewById(R.id.leaderboardPopupLayout);



        webViewCompanion = (WebView) findViewById(R.id.webViewCompanion);

        // Created here with nothing scheduled on it.
        prerollTimer = new Timer();

        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        imgButtonWebViewBelowPlayerClose = (ImageButton) findViewById(R.id.imgButtonWebViewBelowPlayerClose);
        layoutWebViewBelowPlayer = (RelativeLayout) findViewById(R.id.layoutWebViewBelowPlayer);

        layoutLiveLoading = (RelativeLayout) findViewById(R.id.layoutLiveLoading);
        overlayCompanion = (View) findViewById(R.id.overlayCompanion);
        layoutAdCompanion = (RelativeLayout) findViewById(R.id.layoutAdCompanion);

        webViewBelowPlayer = (WebView) findViewById(R.id.webViewBelowPlayer);

        backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);
        draggableTopView = (RelativeLayout) findViewById(R.id.draggableTopView);
        draggableBottomView = (RelativeLayout) findViewById(R.id.draggableBottomView);
        dragLayout = (DragTopLayout) findViewById(R.id.dragLayout);
        imgCover = (ImageView) findViewById(R.id.imgCover);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtChannelName = (TextView) findViewById(R.id.txtChannelName);
        searchView = (SearchView) findViewById(R.id.action_search);
        toolbarMain = (Toolbar) findViewById(R.id.toolbarMain);

        // The layout manager is final so the scroll listener and adapter listener below can read
        // the first and last visible positions from it.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewSimilarVideos = (RecyclerView) findViewById(R.id.recyclerViewSimilarVideos);
        recyclerViewSimilarVideos.setLayoutManager(linearLayoutManager);

        recyclerViewSimilarVideos.addItemDecoration(new VerticalSpaceItemDecoration(15));
        // Keeps ads in the similar-videos list running only while they are on screen. Scrolling
        // needs currentPlaylist and playlistModeAdapter to be non-null.
        recyclerViewSimilarVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // When the last list item is visible, only the helper at the final position is
                // resumed, or reloaded if it has expired. Other positions are left as they are.
                if (lastVisibleItem == currentPlaylist.objects.size() - 1) {
                    AdViewHelper adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(currentPlaylist.objects.size() - 1);
                    if (adViewHelper != null) {
                        if (adViewHelper.isExpired()) {
                            adViewHelper.reloadExpiredAd();
                        } else {
                            adViewHelper.resumeAd();
                        }
                    }
                } else {
                    // Otherwise every position is swept. Example: with 10 items and 3–5 visible,
                    // position 9 is paused, then 0–2 are paused, 3–5 are resumed or reloaded, and
                    // 6–9 are paused, so 9 is paused twice.
                    AdViewHelper adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(currentPlaylist.objects.size() - 1);

                    if (adViewHelper != null) {
                        adViewHelper.pauseAd();
                    }
                    for (int i = 0; i < firstVisibleItem; i++) {
                        adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(i);
                        if (adViewHelper != null) {
                            adViewHelper.pauseAd();
                        }
                    }
                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                        adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(i);
                        if (adViewHelper != null) {
                            if (adViewHelper.isExpired()) {
                                adViewHelper.reloadExpiredAd();
                            } else {
                                adViewHelper.resumeAd();
                            }
                        }
                    }
                    for (int i = lastVisibleItem + 1; i < currentPlaylist.objects.size(); i++) {
                        adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(i);
                        if (adViewHelper != null) {
                            adViewHelper.pauseAd();
                        }
                    }
                }

            }
        });
        imgbtnShare = (ImageView) findViewById(R.id.imgbtnShare);
        imgbtnShareFeatured = (ImageView) findViewById(R.id.imgbtnShareFeatured);
        txtVideoTitleBig = (TextView) findViewById(R.id.txtVideoTitleBig);
        txtsearchError = (TextView) findViewById(R.id.txtsearchError);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);
        layoutVideoInfoBig = (RelativeLayout) findViewById(R.id.layoutVideoInfoBig);
        listSearchResults = (ListView) findViewById(R.id.listSearchResults);
        txtSearchTitle = (TextView) findViewById(R.id.txtSearchTitle);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        videoPlayer = (NoktaVideoPlayer) findViewById(R.id.videoPlayer);
        draggableView = (DraggableView) findViewById(R.id.draggableView);
        splashImageSponsor = (ImageView) findViewById(R.id.splashImageSponsor);
        imgBackgroundView = (ImageSwitcher) findViewById(R.id.imgBackgroundView);

        progressBarSimilar = (ProgressBar) findViewById(R.id.progressBarSimilar);
        imaAdUIContainer = (ViewGroup) findViewById(R.id.videoPlayerWithAdPlayback);

        ((PartnerApplication) getApplicationContext()).setDraggableView(draggableView);
        // The adapter calls these methods as list items are clicked or its banner ads load or
        // fail; click and failure handling is moved onto the UI thread.
        playlistModeAdapterListener = new PlaylistModeAdapter.Listener() {
            @Override
            public void onVideoClick(final Item.Video video, final int position) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A click is ignored only while an ad is playing with a nonzero blocking
                        // value. With no ad, or a non-blocking one, both branches log the click,
                        // make the video current, rebuild the list and hide the companion ad
                        // layout.
                        if (videoPlayer != null && videoPlayer.getCurrentAd() != null) {
                            if (videoPlayer.getCurrentAd().blocking == 0) {

                                utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "list_under_videoplayer");
                                utils.getGoogleAnalytics().sendEventAnalytics("video", "list_under_videoplayer_click/video_" + video.videoObjectsString.get("id") + "/video_pos_" + position);
                                currentVideo = video;
                                currentIndex = position;
                                showListFromListView(MainActivity.this, currentPlaylist, currentVideo, currentIndex);

                                if (layoutAdCompanion != null) {
                                    layoutAdCompanion.setVisibility(View.GONE);
                                    overlayCompanion.setVisibility(View.GONE);
                                }
                            }
                        } else {

                            utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "list_under_videoplayer");
                            utils.getGoogleAnalytics().sendEventAnalytics("video", "list_under_videoplayer_click/video_" + video.videoObjectsString.get("id") + "/video_pos_" + position);
                            currentVideo = video;
                            currentIndex = position;
                            showListFromListView(MainActivity.this, currentPlaylist, currentVideo, currentIndex);

                            if (layoutAdCompanion != null) {
                                layoutAdCompanion.setVisibility(View.GONE);
                                overlayCompanion.setVisibility(View.GONE);
                            }
                        }

                    }
                });
            }

            @Override
            public void onAdFailed(final int position) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed slot is removed only if it holds a GoogleBanner300x250,
                            // which shifts later items up by one. An out-of-range position throws,
                            // and the exception goes to the crash-reporting rule.
                            if (currentPlaylist.objects.get(position) instanceof GoogleBanner300x250) {
                                currentPlaylist.objects.remove(position);
                                playlistModeAdapter.notifyDataSetChanged();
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

            // Runs on the caller's thread. The ad is always started, then paused right away if its
            // position is outside the visible window. Example: with 2–6 visible, an ad loaded at
            // position 8 starts and is immediately paused.
            @Override
            public void onAdLoaded(final int position) {
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                AdViewHelper adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(position);
                boolean isVisible = firstVisibleItem <= position && lastVisibleItem >= position;
                if (adViewHelper != null) {
                    adViewHelper.startAd();
                    if (!isVisible) {
                        adViewHelper.pauseAd();
                    }
                }
            }
        };

        // Both player initialisers run here, before the player's listener is attached further
        // down.
        setSupportActionBar(toolbarMain);
        videoPlayer.setBackgroundColor(Color.TRANSPARENT);
        videoPlayer.initializePlayer();
        videoPlayer.initializeCustomPlayer(localStorage);

        listSearchResults.setVisibility(View.GONE);
        txtSearchTitle.setVisibility(View.GONE);
        draggableView.setVisibility(View.GONE);
        // The panel starts gone; its top view takes playerHeight as its height.
        draggableView.setTopViewHeight(playerHeight);

        // The background switcher creates full-size center-cropped image views. It fades with the
        // same in and out animation objects used by the splash and the filter menu.
        imgBackgroundView.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return myView;
            }
        });
        imgBackgroundView.setInAnimation(in);
        imgBackgroundView.setOutAnimation(out);

        new RegisterDevice(getApplicationContext(), utils.getAppVersionCode(), utils, localStorage, client).execute();

        if (layoutVideoInfoBig != null) {
            // A color value of 0 is fully transparent, so the video-info area shows whatever lies
            // behind it.
            layoutVideoInfoBig.setBackgroundColor(0);
        }

        if (tfMedium != null) {
            txtsearchError.setTypeface(tfMedium);
            txtSearchTitle.setTypeface(tfMedium);
            txtVideoTitleBig.setTypeface(tfMedium);
        }


        // Enables maximising the panel by clicking it; the drag callbacks for the panel are set
        // further down.
        draggableView.initializeTimers();
        draggableView.setClickToMaximizeEnabled(true);

        videoPlayer.setListener(this);
        imgbtnShareFeatured.setOnClickListener(this);
        imgbtnShare.setOnClickListener(this);


        // As with the splash, this empty listener makes the live-loading overlay consume taps.
        layoutLiveLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Only onPageSelected has logic. It pauses the old page, resumes the new one, shows the
        // interstitial, refreshes the cover, handles web pages, then sends per-page analytics and
        // reloads.
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(final int i) {
                // Cleared before the posted runnable checks it, so the interstitial branch always
                // runs on a page change; only isLogin can skip it.
                isFirstLaunch = false;

                // Each chain tries the named positions in a fixed order, requiring the fragment to
                // exist, and falls back to fragmentList for a ListViewFragment. Reading
                // pagePosition here before the update below is what lets the old page be paused.
                if (pagePosition == 0 && homeFragment != null) {
                    homeFragment.onFragmentPause();
                } else if (pagePosition == wallPositionMain && wallFragment != null) {
                    wallFragment.onFragmentPause();
                } else if (pagePosition == blogPositionMain && blogFragment != null) {
                    blogFragment.onFragmentPause();
                } else if (pagePosition == socialFeedPosition && socialFeedFragment != null) {
                    socialFeedFragment.onFragmentPause();
                } else if (pagePosition == leaderboardPositionMain && leaderboardFragment != null) {
                    leaderboardFragment.onFragmentPause();
                } else if (pagePosition == surveyPositionMain && surveyFragment != null) {
                    surveyFragment.onFragmentPause();
                } else if (fragmentList.get(pagePosition) instanceof ListViewFragment) {
                    ((ListViewFragment) fragmentList.get(pagePosition)).onFragmentPause();
                }

                // From here pagePosition refers to the new page, and the resume chain reuses it.
                // Selecting home also reloads ads.
                pagePosition = i;
                if (i == 0 && homeFragment != null) {
                    homeFragment.onFragmentResume();
                    reloadAds(MainActivity.this);
                } else if (pagePosition == wallPositionMain && wallFragment != null) {
                    wallFragment.onFragmentResume();
                } else if (pagePosition == blogPositionMain && blogFragment != null) {
                    blogFragment.onFragmentResume();
                } else if (pagePosition == socialFeedPosition && socialFeedFragment != null) {
                    socialFeedFragment.onFragmentResume();
                } else if (pagePosition == leaderboardPositionMain && leaderboardFragment != null) {
                    leaderboardFragment.onFragmentResume();
                } else if (pagePosition == surveyPositionMain && surveyFragment != null) {
                    surveyFragment.onFragmentResume();

                } else if (fragmentList.get(pagePosition) instanceof ListViewFragment) {
                    ((ListViewFragment) fragmentList.get(pagePosition)).onFragmentResume();
                }


                // isLogin suppresses exactly one interstitial and is reset by doing so.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFirstLaunch) {

                            if (isLogin) {
                                isLogin = false;
                            } else {
                                AdGoogleInterstitialLoader.show(MainActivity.this);
                            }
                        }
                    }
                });

                // A failure to reload the cover photo is only printed and does not stop the rest
                // of the page-change handling.
                try {
                    reloadCoverPhoto(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (wallFragment != null) {
                    wallFragment.muteVideos();
                }

                // If any registered web page differs from the new page, every web fragment is
                // blanked, including one on the new page. The final branch below reloads the
                // fragment whose position matches.
                for (int a = 0; a < webPositionMain.size(); a++) {
                    try {
                        if (webPositionMain.get(a) != i) {
                            for (int h = 0; h < webFragments.size(); h++) {
                                webFragments.get(h).loadBlankWebView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                ACRA.getErrorReporter().handleException(e);
                            }
                        }
                    }
                }
                if (leaderboardFragment != null) {
                    leaderboardFragment.changeTimelineView();
                }

                // Per-page handling: each branch sends its own analytics screen name and fades the
                // filter menu out, except on the social-feed page, where it is shown.
                if (i == 0) {
                    utils.getGemius().sendGemiusMainTrack();
                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("homepage");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);

                } else if (socialFeedPosition == i) {


                    // On the social-feed page, the menu shows only when there are feed tabs and at
                    // least one source flag is set. With zero tabs its visibility is left
                    // unchanged.
                    if (socialFeedTabsCount > 0) {
                        if (socialTabsInstagram || socialTabsTwitter || socialTabsFacebook) {


                            metaBallMenu.startAnimation(in);
                            metaBallMenu.setVisibility(View.VISIBLE);
                        } else {
                            metaBallMenu.setVisibility(View.GONE);
                        }
                    }

                    if (socialFeedFragment != null) {
                        utils.getGoogleAnalytics().sendScreenAnalyticsPage("feed/" + socialFeedFragment.getCurrentSocial() + "_tab");

                        socialFeedFragment.reload(true);
                    }
                } else if (blogPositionMain == i && blogFragment != null) {


                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("blog");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);
                    blogFragment.reload(true);

                } else if (leaderboardPositionMain == i && leaderboardFragment != null) {

                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("leaderboard");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);
                    leaderboardFragment.reload();
                    leaderboardFragment.loadBadge();
                } else if (surveyPositionMain == i && surveyFragment != null) {


                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("poll");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);
                    requestHelper.fetchChannelPoll();
                } else if (wallPositionMain == i && wallFragment != null) {

                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("wall");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);
                    wallFragment.sendView();
                    wallFragment.reload(true);
                } else if (calendarPositionMain == i && eventTimelineFragment != null) {


                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("calendar");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);
                    eventTimelineFragment.reload();
                } else if (crossPromotionPositionMain == i && crossPromotionFragment != null) {


                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("suggested_apps");
                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);

                } else {


                    metaBallMenu.startAnimation(out);
                    metaBallMenu.setVisibility(View.GONE);
                    boolean isWebFragmentFound = false;

                    // get(z) is unboxed before ==, so positions are compared by value, and the
                    // same z indexes the matching fragment. If no web fragment matches, the page
                    // is logged as a playlist page.
                    for (int z = 0; z < webPositionMain.size(); z++) {
                        try {
                            if (webPositionMain.get(z) == i) {
                                if (webFragments.get(z) != null) {
                                    isWebFragmentFound = true;
                                    webFragments.get(z).reload();
                                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("web_" + i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                    ACRA.getErrorReporter().handleException(e);
                                }
                            }
                        }
                    }
                    if (!isWebFragmentFound) {
                        utils.getGoogleAnalytics().sendScreenAnalyticsPage("playlist_" + i);
                    }
                }
                // Every page except home also sends the second tracking call.
                if (i != 0) {
                    utils.getGemius().sendGemiusSecondTrack();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Hides the soft keyboard when the search list scrolls down, that is when the first
        // visible item moves to a higher index, while the search title is visible. Example: a
        // first visible item going from 0 to 2 hides it.
        listSearchResults.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (txtSearchTitle.getVisibility() == View.VISIBLE) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                    }
                }

                mLastFirstVisibleItem = firstVisibleItem;
            }

        });

        // Returning false leaves the touch unconsumed, so the list still scrolls normally.
        listSearchResults.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag layout's touch mode follows AttachUtil.isAdapterViewAttach for the
                // list, re-evaluated on every touch.
                dragLayout.setTouchMode(AttachUtil.isAdapterViewAttach(listSearchResults));
                return false;
            }
        });
        // Hides the keyboard, then picks the video 300 ms later. Any exception during the pick is
        // only printed.
        listSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                currentIndex = position;
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (weeklyMostWatchedPL.objects.size() >= position) {
                                if (weeklyMostWatchedPL.objects.get(position) instanceof Item.Video) {

                                    // The panel is maximized before the video is chosen, so the
                                    // selection always shows in the large player.
                                    if (!draggableView.isMaximized()) {
                                        draggableView.maximize();
                                    }
                                    // The visible search title means the list holds the weekly
                                    // most-watched playlist. A gone title with search results
                                    // present means it holds search results. Either way, similar
                                    // videos are fetched while a progress bar replaces the similar
                                    // list.
                                    if (txtSearchTitle.getVisibility() == View.VISIBLE) {
                                        currentVideo = (Item.Video) weeklyMostWatchedPL.objects.get(position);
                                        currentIndex = 0;
                                        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "weekly_most_watched");
                                        utils.getGoogleAnalytics().sendEventAnalytics("video", "weekly_most_watched_click/video_" + currentVideo.videoObjectsString.get("id") + "/video_pos_" + position);

                                        progressBarSimilar.setVisibility(View.VISIBLE);
                                        recyclerViewSimilarVideos.setVisibility(View.GONE);
                                        requestHelper.fetchVideoSimilars(currentVideo, true, false);
                                    } else if (txtSearchTitle.getVisibility() == View.GONE && searchedVideosPL != null) {
                                        currentVideo = (Item.Video) searchedVideosPL.objects.get(position);
                                        currentIndex = 0;
                                        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "search_result");
                                        utils.getGoogleAnalytics().sendEventAnalytics("video", "search_result_click/video_" + currentVideo.videoObjectsString.get("id") + "/video_pos_" + position);

                                        progressBarSimilar.setVisibility(View.VISIBLE);
                                        recyclerViewSimilarVideos.setVisibility(View.GONE);
                                        requestHelper.fetchVideoSimilars(currentVideo, true, false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, 300);

            }
        });

        // Panel callbacks move playback, preroll visibility, the ad container and screen
        // orientation between the maximized, minimized and closed states.
        draggableView.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                if (wallFragment != null) {
                    wallFragment.muteVideos();
                }

                // When the panel was minimised by click, this callback only calls
                // setClickedtoMinimize and does nothing else.
                if (!draggableView.isClickedMinimize()) {

                    if (videoPlayer != null && prerollShown) {
                        videoPlayer.showPrerollLayout();
                    }
                    if (videoPlayer.isImaAd()) {
                        imaAdUIContainer.setVisibility(View.VISIBLE);
                    }

                    if (draggableView.isMinimized()) {

                        utils.getGoogleAnalytics().sendEventAnalytics("panel", "maximized");
                    }

                    utils.colorComponentsDark(MainActivity.this);
                    // Playback resumes only once the panel is almost fully shown. Example: alpha
                    // 0.97 resumes after 300 ms unless the user paused, then switches to full
                    // sensor orientation; alpha 0.9 leaves the sensor orientation set just below.
                    if (draggableView.getSecondViewAlpha() > 0.95) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isPlayerPaused) {
                                    if (videoPlayer != null) {
                                        videoPlayer.play();
                                    }
                                }
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }, 300);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    draggableView.setClickedtoMinimize();
                }
            }

            // Mirrors onMaximized: it hides preroll and controls, hides the ad container and
            // restores normal colors. Below alpha 0.15 it resumes play after 300 ms and locks
            // portrait.
            @Override
            public void onMinimized() {
                if (!draggableView.isClickedMaximize()) {
                    if (videoPlayer != null && prerollShown) {
                        videoPlayer.hidePrerollLayout();
                    }
                    if (videoPlayer != null) {
                        videoPlayer.hideControlsHard();
                    }

                    imaAdUIContainer.setVisibility(View.GONE);
                    utils.getGoogleAnalytics().sendEventAnalytics("panel", "minimized");
                    utils.colorComponentsNormal(MainActivity.this);
                    if (draggableView.getSecondViewAlpha() < 0.15) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isPlayerPaused) {
                                    if (videoPlayer != null) {
                                        videoPlayer.play();
                                    }
                                }
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }, 300);
                    }
                } else {
                    draggableView.setClickedtoMaximize();
                }
            }

            // Closing to the left and to the right run identical steps: stop keeping the screen
            // on, mark the panel gone, then stop and rewind the player.
            @Override
            public void onClosedToLeft() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                utils.getGoogleAnalytics().sendEventAnalytics("panel", "closed_to_left");
                draggableViewGone = true;
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.stop();
                    videoPlayer.seekTo(0);
                    // If a preroll was on screen, its timers are cancelled and the preroll is
                    // disabled. A postroll then advances to the next item, while any other ad
                    // starts the current video.
                    if (prerollShown) {
                        prerollShown = false;
                        videoPlayer.cancelTimerQuartile();
                        videoPlayer.pause();
                        videoPlayer.disablePreroll();
                        if (prerollTimerCD != null) {
                            prerollTimerCD.cancel();
                        }
                        if (videoPlayer.getCurrentAd().isPostroll) {
                            onNextandCompleteEvent(MainActivity.this);
                            adFound = false;
                        } else {
                            videoStarted = true;
                            videoPlayer.pause();
                            startVideo(MainActivity.this, currentVideo);
                        }
                        videoPlayer.pause();
                    }
                }
                // All five lists are cleared whether or not the player was playing.
                backPressedVideoAL.clear();
                backIds.clear();
                backPressedPlaylistAL.clear();
                backPressedPositionAL.clear();
                backPressedStatusAL.clear();
            }

            @Override
            public void onClosedToRight() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                utils.getGoogleAnalytics().sendEventAnalytics("panel", "closed_to_right");
                draggableViewGone = true;
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.stop();
                    videoPlayer.seekTo(0);
                    if (prerollShown) {
                        prerollShown = false;
                        videoPlayer.cancelTimerQuartile();
                        videoPlayer.pause();
                        videoPlayer.disablePreroll();
                        if (prerollTimerCD != null) {
                            prerollTimerCD.cancel();
                        }
                        if (videoPlayer.getCurrentAd().isPostroll) {
                            onNextandCompleteEvent(MainActivity.this);
                            adFound = false;
                        } else {
                            videoStarted = true;
                            videoPlayer.pause();
                            startVideo(MainActivity.this, currentVideo);
                        }
                        videoPlayer.pause();
                    }
                }
                backPressedVideoAL.clear();
                backIds.clear();
                backPressedPlaylistAL.clear();
                backPressedPositionAL.clear();
                backPressedStatusAL.clear();
            }

            // Runs only when no ad is current. Example: alpha 0.8 on a panel that is not
            // minimised, or alpha above 0.5 on a minimised one, locks portrait, hides preroll,
            // controls and ad container, and pauses playback.
            @Override
            public void onTouchListener() {
                draggableView.setSeekBarStatus(videoPlayer.areContolsVisible());


                if (videoPlayer.getCurrentAd() == null) {

                    if (draggableView.getSecondViewAlpha() < 0.95 && !draggableView.isMinimized()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if (videoPlayer != null && prerollShown) {
                            videoPlayer.hidePrerollLayout();
                        }
                        if (videoPlayer != null) {
                            videoPlayer.hideControlsHard();
                        }
                        imaAdUIContainer.setVisibility(View.GONE);


                        if (videoPlayer != null) {
                            videoPlayer.pause();
                        }
                    } else if (draggableView.isMinimized() && draggableView.getSecondViewAlpha() > 0.5) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if (videoPlayer != null && prerollShown) {
                            videoPlayer.hidePrerollLayout();
                        }
                        if (videoPlayer != null) {
                            videoPlayer.hideControlsHard();
                        }
                        imaAdUIContainer.setVisibility(View.GONE);

                        if (videoPlayer != null) {
                            videoPlayer.pause();
                        }
                    }
                }

            }

            @Override
            public void clickedToMinimize() {

            }

            @Override
            public void smoothSlide() {


            }

            // A click to maximise a minimised panel pauses a playing video, but only when no ad is
            // current.
            @Override
            public void clickedToMaximize() {
                if (draggableView.isMinimized() && videoPlayer.getCurrentAd() == null) {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }
            }
        });

        // Handles only a display rotated by 90 degrees while in full screen. Example: sensor
        // angles of 250 and then 20 set secondOrientation and then exit full screen; an angle of
        // 150 does not exit.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        if (isFullScreen) {
                            if (rotation > 200 && rotation < 300) {
                                secondOrientation = true;
                            }
                            if (!(rotation >= 100 && rotation <= 330) && secondOrientation) {
                                orientationListener.disable();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                disableFullscreen();
                                secondOrientation = false;
                                forcedFullScreen = false;
                                // Portrait is forced first so full screen can end. The
                                // sensor-driven orientation comes back after 1000 ms, and the
                                // listener is disabled before this happens.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Ads are reloaded once as the final step of setup, after every view and listener is in
        // place.
        reloadAds(MainActivity.this);
    }
}

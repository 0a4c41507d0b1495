/*
 * Runs the channel app's main screen: it builds the tabbed fragment pager, handles the splash,
 * fetches video data and ads, and switches the player in and out of full screen. initialize()
 * creates one RequestHelperListener, then takes the shared LocalStorage, OkHttpClient, Utils,
 * RequestHelper and AdManager from the application object into fields that are filled only when
 * null. Startup moves through a chain of callbacks: events, then weekly most watched, then live
 * details, then channel details. On the first launch that last step builds the pager, starts live
 * polling and dismisses the splash. Playing a video follows onVideoDataFetched, then an AdManager
 * response, then startVideo, which may be held back by a preroll. Most state is static, so
 * fragments, adapters and helpers read and write the same flags and positions as this activity.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.Companion;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.Postroll;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.metaballmenulib.MetaballMenu;
import com.belroto.core.metaballmenulib.MetaballMenuImageView;
import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.core.multiplepanellib.viewpager.ModelPagerAdapter;
import com.belroto.core.multiplepanellib.viewpager.PagerModelManager;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.PlaylistModeAdapter;
import com.belroto.partnertaylankayaofficial.adapters.VideoListAdapter;
import com.belroto.partnertaylankayaofficial.fragments.CrossPromotionFragment;
import com.belroto.partnertaylankayaofficial.fragments.EventTimelineFragment;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.fragments.WebViewFragment;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.ima.VideoPlayerController;
import com.belroto.partnertaylankayaofficial.utils.image.FastBlur;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.leaderboard.LeaderboardPopupHelper;
import com.belroto.partnertaylankayaofficial.utils.live.LiveHelper;
import com.belroto.partnertaylankayaofficial.utils.login.TwitterLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.network.download.DownloadBitmapTask;
import com.belroto.partnertaylankayaofficial.utils.update.UpdatePopupUserInterface;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;
import com.belroto.partnertaylankayaofficial.utils.wall.WallUserInterface;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import okhttp3.OkHttpClient;

import org.acra.ACRA;

/**
 * The activity is its own search, click, connection-failure, player and Utils listener.
 * initialize() passes this instance to Utils.setListener, to the RequestHelper constructor and
 * twice to the AdManager constructor, so those helpers call back into the running activity.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, NoktaVideoPlayer.Listener, Utils.Listener {
    /**
     * HTTP client taken from the application object when first needed. It is also handed to every
     * Preroll built for postrolls and to each RequestHelper created here.
     */
    public OkHttpClient client;
    /**
     * Shared key-value store that almost every step reads with a string default. Flags are stored
     * as the text "true" or "false" and are read either with Boolean.parseBoolean or by comparing
     * against "true", so any other stored text counts as off.
     */
    public static LocalStorage localStorage;

    /**
     * Worked out again for each ad response. It becomes true only when the ad list holds a Preroll
     * whose isImaAd is false; while it stays false, the response handler calls startVideo itself
     * at the end of the loop.
     */
    public static boolean anyKindOfPreroll = false;

    /**
     * While true, onVideoDataFetched does not add the video to the back-navigation lists or to
     * backPressedStatusAL, and it sets the flag back to false for that same load.
     */
    public static boolean cameFromBack  = false;
    /**
     * Set to true when a companion click cuts a preroll or postroll short and playback jumps
     * straight to the content video.
     */
    public static boolean videoStarted  = false;
    /**
     * Cleared, together with statusHighDefinition, each time new video data arrives, so a fresh
     * video always starts out marked as not playing and not in HD.
     */
    public static boolean videoPlaying  = false;
    public static boolean statusHighDefinition = false;

    /**
     * While true, AdManager responses are dropped entirely: neither the video start nor the
     * rebuild of the similar-videos list happens for that response.
     */
    public static boolean onPause = false;
    /**
     * Cleared by onItemAddFailed together with hiding the live loading overlay.
     */
    public static boolean onBackPressed = false;

    /**
     * Holds the id passed to onWallItemAdded. It is set before the wall reload is posted to the UI
     * thread, so the reload can already read it.
     */
    public static String currentAddedPostId = "";
    /**
     * One-shot flag that onUserSaved reads after a login or user save. When set, it opens the wall
     * posting screen or the banned popup instead of reloading all fragments, and it is cleared
     * once handled.
     */
    public static boolean cameFromWall = false;
    /**
     * Increased by one for each social source turned on when channel details are parsed; that code
     * does not reset it before counting.
     */
    public static int socialFeedTabsCount = 0;
    /**
     * Each socialTabs flag is read from settings.socialFeedTabs.* only when settings.socialFeed is
     * "true". A false flag hides its metaball item: Twitter hides One, Facebook hides Two,
     * Instagram hides Three, and socialTabsBelroto hides Four.
     */
    public static boolean socialTabsFacebook = false;
    public static boolean socialTabsTwitter  = false;
    public static boolean socialTabsInstagram= false;
    public static boolean socialTabsBelroto = false;
    /**
     * One-shot flag that onUserSaved reads ahead of cameFromWall. When set, it opens the virtual
     * gift popup with the current channelItems and is then cleared.
     */
    public static boolean cameFromVirtual = false;
    /**
     * Makes the next onVideoDataFetched fetch similar videos instead of playing.
     * onSimilarVideosFetched clears the flag and requests the details again, and that second pass
     * plays the video inside the new similar playlist.
     */
    public static boolean isVideoSimilarNeeded = false;
    /**
     * When still true at splash dismissal, the splash stays up for durationSponsoredSplash seconds
     * before it hides; the dismissal runnable sets it back to false.
     */
    public static boolean splashSponsorShown = false;
    /**
     * The last page the tab handler reported to analytics. Touching the tab of that same page
     * again makes the page scroll to its top instead of sending another event.
     */
    public static int touchedPagePosition = 0;
    public static Utils utils;
    public static NoktaVideoPlayer videoPlayer;
    /**
     * Pager fragments in tab order. A list index equals a pager position, so the *PositionMain
     * values and pagePosition index straight into this list.
     */
    public static List<Fragment> fragmentList;
    /**
     * Set only when the first fragment is a ListViewFragment. The other single-fragment fields
     * keep the last matching fragment when the list is built.
     */
    public static ListViewFragment homeFragment;
    public static WallFragment wallFragment;
    public static SocialFeedFragment socialFeedFragment;
    public static SurveyFragment surveyFragment;
    public static SocialFeedFragment blogFragment;
    public static EventTimelineFragment eventTimelineFragment;
    public static LeaderboardFragment leaderboardFragment;
    public static CrossPromotionFragment crossPromotionFragment;
    /**
     * Created once for the whole process and appended to each time a new fragment list is
     * classified. It is never replaced here.
     */
    public static ArrayList<WebViewFragment> webFragments = new ArrayList<WebViewFragment>();
    public static ViewPager viewPager;
    public static TwitterAuthClient twitterAuthClient;

    /**
     * When fragmentList, factory and fragmentAdapter are all non-null at channel-details time, the
     * existing fragments are reloaded instead of being rebuilt.
     */
    public ModelPagerAdapter fragmentAdapter;
    public PagerModelManager factory;
    /**
     * Listener attached to every new PlaylistModeAdapter. The adapter is rebuilt after each ad
     * response, failure or error for the current playlist and index.
     */
    public static PlaylistModeAdapter.Listener playlistModeAdapterListener;
    public static PlaylistModeAdapter playlistModeAdapter;
    public VideoListAdapter searchedPlaylistAdapter;
    public TextView txtVideoTitleBig, txtsearchError, txtSearchTitle;
    public ListView listSearchResults;
    /**
     * Shown as the default content of the search result list until a query returns results.
     */
    public static Item.Playlist weeklyMostWatchedPL;
    public ImageView imgCover;
    /**
     * Pager position of the non-blog social feed tab: the server position plus one, because page 0
     * is the home list. The tab handler compares it with pagePosition.
     */
    public static int socialFeedPosition;
    public PagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * The page the pager shows, updated outside this method. The tab touch handler reads it 500 ms
     * after the touch.
     */
    public static int pagePosition;
    /**
     * Each *PositionMain is the server-given position plus one. For example, a server wall
     * position of 2 makes the wall tab pager page 3.
     */
    public static int wallPositionMain;
    public static int surveyPositionMain;
    public static int calendarPositionMain;
    public static int leaderboardPositionMain;
    public static int crossPromotionPositionMain;
    /**
     * Starts at -100 so that no pager position matches the blog before channel details arrive.
     */
    public static int blogPositionMain = -100;
    /**
     * Web tab positions as the server gives them. Unlike the other positions they are not shifted
     * by one, and the tab handler compares them with pagePosition as they are.
     */
    public static ArrayList<Integer> webPositionMain;

    /**
     * Repeating timer that calls fetchLiveDetails every ttlLive milliseconds after channel details
     * arrive on the first launch.
     */
    public Timer liveTimer;
    /**
     * Close button, web view and container form the content-branding strip under the player. The
     * close button appears only when the branding carries a close time.
     */
    public ImageButton imgButtonWebViewBelowPlayerClose;
    public WebView webViewBelowPlayer;
    public RelativeLayout layoutWebViewBelowPlayer;
    /**
     * Non-null while a branding auto-hide countdown is running. The null check before scheduling
     * keeps a second countdown from starting, and both the close button and the countdown itself
     * set it back to null.
     */
    public Timer timerContentBranding;
    public static ContentBranding contentBranding;
    /**
     * Created in adDataLoad when the video carries adVideoStartTimeout, with that many
     * milliseconds as its duration. When it finishes it reports an adVideoStartTimeout event typed
     * as preroll.
     */
    public CountDownTimer cdTimer;
    /**
     * Virtual gift items from onChannelItemsFetched, passed to the virtual popups. The field is
     * replaced as a whole and is not changed in place.
     */
    public static ArrayList<ChannelItems> channelItems = new ArrayList<>();
    public ImageView imgAvatar;
    /**
     * Shows a blurred copy of the current video's thumbnailS image, set each time a video's data
     * loads.
     */
    public ImageSwitcher imgBackgroundView;
    /**
     * Position of currentVideo inside currentPlaylist. The similar-videos list scrolls to it, and
     * it is reset to 0 when a similar playlist replaces the current one.
     */
    public static int currentIndex;
    /**
     * Playlist shown under the player. Ad responses insert banner objects into its objects list in
     * place, so it can hold non-video entries.
     */
    public static Item.Playlist currentPlaylist;

    /**
     * Parsed from settings.rating.video whenever the splash handling runs. A non-numeric stored
     * value makes Integer.parseInt throw.
     */
    public int CDratingPopupVideo;
    /**
     * Holds seconds until the sponsored splash is dismissed, where it is multiplied by 1000 in
     * place. After that it holds milliseconds. For example, 4 becomes 4000.
     */
    public static long durationSponsoredSplash;
    public Timer splashCountdownTimer;
    public static Item.Video currentVideo;
    /**
     * Wall-clock milliseconds taken from Calendar at the moment a non-IMA preroll with a media
     * file starts playing.
     */
    public long start;
    /**
     * Single callback object built at the top of initialize(). It is attached only when
     * requestHelper is first created.
     */
    public RequestHelperListener requestHelperListener;
    public static ProgressBar progressBarSimilar;
    public static RecyclerView recyclerViewSimilarVideos;
    public static RequestHelper requestHelper;
    public static AdManager adManager;
    public static WebView adWebView;
    /**
     * The preroll currently in play. It is set for IMA and for media-file prerolls, and handed to
     * the IMA controller or the player.
     */
    public static Preroll currentVideoAd;
    /**
     * Stored from the ad list together with isInterstitialVideo = true. Only the last Interstitial
     * in a response is kept.
     */
    public Interstitial interstitial;
    public boolean isFullScreen = false;
    public Toolbar toolbarMain;
    /**
     * Top view height that disableFullscreen gives back to the draggable view. It is 0 until set
     * outside these methods.
     */
    public int playerHeight = 0;
    /**
     * Metaball items Zero to Four. Zero is selected with the "all" filter after channel details;
     * One to Four hide themselves when their social source is turned off.
     */
    public static MetaballMenuImageView metaBallItemZero;
    public static MetaballMenuImageView metaBallItemOne;
    public static MetaballMenuImageView metaBallItemTwo;
    public static MetaballMenuImageView metaBallItemThree;
    public static MetaballMenuImageView metaBallItemFour;
    public TextView txtChannelName;
    public Typeface tfMedium,tfRegular;
    public static MetaballMenu metaBallMenu;
    /**
     * Animations shared by the splash dismissal and the full-screen sponsor logo. enableFullscreen
     * shows the logo only when both are non-null.
     */
    public static Animation in;
    public static Animation out;
    public MenuItem searchItem;
    public static long currentPlayingTime;
    private Menu menu;
    public static Item.Playlist searchedVideosPL;
    /**
     * Replaced for each IMA preroll. The old controller's loggers are removed before the reference
     * is dropped, so it no longer reports events.
     */
    public static VideoPlayerController imaVideoPlayerController;
    /**
     * Emptied before every ad check, so views left by an earlier IMA ad do not carry over to the
     * next video.
     */
    public static ViewGroup imaAdUIContainer;
    /**
     * A Preroll built from a Postroll in the ad list with isPostroll set. For IMA it copies only
     * tracking lists and the tag; otherwise it copies all creative, tracking and timing fields.
     */
    public Preroll postroll;
    public TweetComposer.Builder tweetBuilder;
    /**
     * Cleared before each ad check and set from the ad list. It is shown only when full screen is
     * entered, and hidden when leaving full screen.
     */
    public static FullScreenLogo fullScreenLogo;
    /**
     * Last Companion from an ad response. Its url fills webViewCompanion, and its companion text
     * decides the click behaviour.
     */
    public static Companion mainCompanion;
    public static RelativeLayout layoutAdCompanion;
    /**
     * Transparent overlay over the companion web view. It takes clicks for Twitter companions and
     * for companions with non-empty text; otherwise it is hidden and clicks go to the web view.
     */
    public static View overlayCompanion;
    public WebView webViewCompanion;
    public static RelativeLayout layoutLiveLoading;
    /**
     * Layout params object of draggableTopView. enableFullscreen changes its size in place to the
     * full display metrics.
     */
    public RelativeLayout.LayoutParams params;
    public RelativeLayout backgroundLayout;
    public RelativeLayout draggableTopView;
    public RelativeLayout draggableBottomView;
    public static DraggableView draggableView;
    /**
     * Survey data from channel details. onSurveyRefresh empties the list object it held before
     * pointing the field at the new list.
     */
    public ArrayList<Object> surveyItems;
    public ArrayList<Object> leaderboardPointTableItems;
    public RelativeLayout leaderboardPopupLayout;
    public static RelativeLayout layoutSplash;
    /**
     * Live menu entry. It is visible only while live details report error "false" and status
     * "active".
     */
    public static MenuItem liveItem;
    public DecimalFormat format;
    /**
     * Text colours that Utils.determineTextColor picks for the stored primary and secondary
     * colours. Both are set on the first launch.
     */
    public int textColor;
    public int textColorSecondary;

    /**
     * Builds the callback object, then fills each shared helper only when it is still null. On a
     * later call the existing RequestHelper keeps its first listener, because the newly built
     * requestHelperListener is attached only when the helper is created. It also starts a user
     * fetch when a user id is stored without a facebook_id.
     */
    public void initialize() {
        // Callbacks that touch views post their work with runOnUiThread, so they can be invoked
        // off the UI thread. onSingleFeedFetched, onSingleWallPostFetched and
        // onChannelItemsFetched act on the calling thread instead.
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onWallItemAdded(String postId) {
                super.onWallItemAdded(postId);
                currentAddedPostId = postId;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wall fragment exists only when the channel's fragment list contains
                        // a WallFragment, so the reload is skipped otherwise.
                        if (wallFragment != null) {
                            wallFragment.reload(true);
                        }
                    }
                });
            }

            @Override
            public void onSingleFeedFetched(SocialFeedItem SFI, boolean isBlog) {
                super.onSingleFeedFetched(SFI, isBlog);
                // Blog and social feed are both SocialFeedFragment instances told apart by
                // isBlog(). The fetched item goes to whichever one the flag names, and is dropped
                // if that fragment was never created.
                if (isBlog)
                {
                    if (blogFragment != null)
                    {
                        blogFragment.setSocialFeedItem(SFI);
                    }
                }
                else
                {
                    if (socialFeedFragment != null)
                    {
                        socialFeedFragment.setSocialFeedItem(SFI);
                    }
                }
            }

            @Override
            public void onSingleWallPostFetched(Wall.Normal wallNormalComment) {
                super.onSingleWallPostFetched(wallNormalComment);
                if (wallFragment != null)
                {
                    wallFragment.setWallNormalComment(wallNormalComment);
                }
            }

            @Override
            public void onChannelDetailsParsed(int blogPosition, int socialFeedPos, int leaderboardPosition, int surveyPosition, int wallPosition, int calendarPosition, int crossPromotionPosition, ArrayList<Integer> webPosition, ArrayList<Object> leadearboardPointsAL, ArrayList<Object> surveyAl) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void run() {
                        // The lists are assigned by reference, so this activity and the
                        // RequestHelper that produced them hold the same list objects.
                        surveyItems = surveyAl;
                        leaderboardPointTableItems = leadearboardPointsAL;
                        // Example: a blog at server position 0 becomes pager page 1. A server
                        // value of -101 would give -100, the default that never matches a page.
                        blogPositionMain = blogPosition + 1;
                        socialFeedPosition = socialFeedPos + 1;
                        surveyPositionMain = surveyPosition + 1;
                        wallPositionMain = wallPosition + 1;
                        calendarPositionMain = calendarPosition + 1;
                        leaderboardPositionMain = leaderboardPosition + 1;
                        crossPromotionPositionMain = crossPromotionPosition + 1;
                        webPositionMain = webPosition;

                        // When the social feed setting is anything but "true", the four tab flags
                        // keep their earlier values and no metaball items are hidden.
                        if (Boolean.parseBoolean(localStorage.getString("settings.socialFeed", "false")))
                        {
                            socialTabsFacebook = Boolean.parseBoolean(localStorage.getString("settings.socialFeedTabs.facebook", "false"));
                            socialTabsInstagram = Boolean.parseBoolean(localStorage.getString("settings.socialFeedTabs.instagram", "false"));
                            socialTabsBelroto = Boolean.parseBoolean(localStorage.getString("settings.socialFeedTabs.belroto", "false"));
                            socialTabsTwitter  = Boolean.parseBoolean(localStorage.getString("settings.socialFeedTabs.twitter", "false"));

                            // Example: with only Twitter and Instagram turned on, the count rises
                            // by 2, and items Four and Two are hidden.
                            if (socialTabsBelroto)
                            {
                                socialFeedTabsCount++;
                            }
                            else
                            {
                                metaBallItemFour.setVisibility(View.GONE);
                            }

                            if (socialTabsTwitter)
                            {
                                socialFeedTabsCount++;
                            }
                            else
                            {
                                metaBallItemOne.setVisibility(View.GONE);
                            }

                            if (socialTabsFacebook)
                            {
                                socialFeedTabsCount++;
                            }
                            else
                            {
                                metaBallItemTwo.setVisibility(View.GONE);
                            }

                            if (socialTabsInstagram)
                            {
                                socialFeedTabsCount++;
                            }
                            else
                            {
                                metaBallItemThree.setVisibility(View.GONE);
                            }
                        }

                        // The one-time startup work below runs while firstLaunch is true.
                        // firstLaunch is set to false at the end of this block, before the delayed
                        // splash runnable runs.
                        if (firstLaunch) {
                            // Stores a random UUID as the live test user name, and the utils.md5
                            // hash of a second random UUID as its password. Both are replaced on
                            // every first launch.
                            localStorage.save("live_test_username", UUID.randomUUID().toString());
                            localStorage.save("live_test_password", utils.md5(UUID.randomUUID().toString()));

                            // Today's date in day/month form. It is written to the leaderboard
                            // retention key below.
                            DateFormat sdf = new SimpleDateFormat("dd/MM", Locale.UK);
                            Date date = new Date();

                            // Sends the launch event. The Nstat helper builds its URL from the
                            // channel id string resource, the current video and the application's
                            // events.
                            new SingleRequestClient(MainActivity.this).execute(new String[]{utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "launch", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents())});

                            // A logged-in user is one whose belroto_user_id is non-empty. Only
                            // such users get the retention date update and the lbLaunch event.
                            if (!localStorage.getString("belroto_user_id", "").equals(""))
                            {
                                // The retention date is set to today only when it is empty or
                                // equal to utils' yesterday string, which has the same day/month
                                // form. Any other stored date is left unchanged.
                                if (localStorage.getString("leaderboard_popup_retention", "").equals("")
                                        || localStorage.getString("leaderboard_popup_retention", "").equals(utils.getYesterdayDateString()))
                                {
                                    localStorage.save("leaderboard_popup_retention", sdf.format(date));
                                }

                                new SingleRequestClient(MainActivity.this).execute(new String[]{utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbLaunch", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents())});
                            }

                            // Channel items are fetched only when the virtual item setting is
                            // exactly "true". The result arrives in onChannelItemsFetched.
                            if (localStorage.getString("settings.virtualItem.status", "").equals("true"))
                            {
                                requestHelper.fetchChannelItems();
                            }

                            if (fragmentList != null && factory != null && fragmentAdapter != null) {
                                utils.getFragmentHelper().reloadAllFragments(fragmentList);
                            } else {
                                factory = new PagerModelManager();
                                // Builds the fragments from the stored avatar and the
                                // application's current live details, then sorts them into the
                                // typed static fields by a single pass over the list.
                                fragmentList = utils.getFragmentHelper().getFragments(localStorage.getString("avatar", ""), ((PartnerApplication) getApplicationContext()).getLiveDetails());
                                for (int i = 0; i < fragmentList.size(); i++) {
                                    // Only position 0 can become homeFragment. For the other
                                    // types, a later match in the list replaces an earlier one,
                                    // and web fragments are collected in order.
                                    if (i == 0 && fragmentList.get(i) instanceof ListViewFragment) {
                                        homeFragment = (ListViewFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof LeaderboardFragment)
                                    {
                                        leaderboardFragment = (LeaderboardFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof SocialFeedFragment && !((SocialFeedFragment) fragmentList.get(i)).isBlog())
                                    {
                                        socialFeedFragment = (SocialFeedFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof SocialFeedFragment && ((SocialFeedFragment) fragmentList.get(i)).isBlog())
                                    {
                                        blogFragment = (SocialFeedFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof SurveyFragment)
                                    {
                                        surveyFragment = (SurveyFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof WallFragment)
                                    {
                                        wallFragment = (WallFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof EventTimelineFragment)
                                    {
                                        eventTimelineFragment = (EventTimelineFragment) fragmentList.get(i);
                                    }

                                    if (fragmentList.get(i) instanceof WebViewFragment)
                                    {
                                        webFragments.add((WebViewFragment) fragmentList.get(i));
                                    }

                                    if (fragmentList.get(i) instanceof CrossPromotionFragment)
                                    {
                                        crossPromotionFragment = (CrossPromotionFragment) fragmentList.get(i);
                                    }
                                }

                                // Tab titles come from the application's menu details. Their order
                                // has to match fragmentList, because the factory pairs the two
                                // lists.
                                factory.addCommonFragment(fragmentList, utils.getFragmentHelper().getFragmentTitles(((PartnerApplication) getApplicationContext()).getMenuDetailsObject()));
                                fragmentAdapter = new ModelPagerAdapter(getSupportFragmentManager(), factory);

                                // The adapter is set only when the pager has none yet.
                                if (viewPager.getAdapter() == null) {
                                    viewPager.setAdapter(fragmentAdapter);
                                } else {
                                    fragmentAdapter.notifyDataSetChanged();
                                }

                                // A limit equal to the fragment count keeps every page alive, so
                                // the static fragment references stay attached when pages scroll
                                // out of view.
                                viewPager.setOffscreenPageLimit(fragmentList.size());

                                // setViewPager creates the tab views. It has to run before the tab
                                // container's children are read just below.
                                pagerSlidingTabStrip.setViewPager(viewPager);

                                // The strip's first child is taken as the LinearLayout of tab
                                // TextViews, and each child is cast to TextView. Every tab gets
                                // its own touch handler.
                                LinearLayout mTabsContainer = (LinearLayout) pagerSlidingTabStrip.getChildAt(0);
                                int l = mTabsContainer.getChildCount();
                                for (int i = 0; i < l; i++) {
                                    ((TextView) mTabsContainer.getChildAt(i)).setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(final View v, MotionEvent event) {
                                            // Returning false lets the strip still handle the
                                            // touch, so the tap changes the page. The delayed
                                            // runnable then reads the page the pager settled on.
                                            int action = event.getAction();
                                            switch (action) {
                                                case MotionEvent.ACTION_DOWN:
                                                    // Every touch-down on any tab switches the
                                                    // leaderboard fragment's timeline view, whichever
                                                    // tab was touched.
                                                    if (leaderboardFragment != null)
                                                    {
                                                        leaderboardFragment.changeTimelineView();
                                                    }
                                                    // wait for the pager to settle on the touched tab
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // A touch on a new page records that page and sends
                                                            // its analytics event. A touch on the page already
                                                            // recorded scrolls that page to the top. Example:
                                                            // with the wall at page 3 already recorded, tapping
                                                            // the wall tab again scrolls the wall up.
                                                            if (touchedPagePosition != pagePosition)
                                                            {
                                                                touchedPagePosition = pagePosition;
                                                                // Page 0 is always the homepage. The named positions
                                                                // are checked in a fixed order, so if two of them
                                                                // were equal the first match in the chain would
                                                                // decide the event.
                                                                if (pagePosition == 0)
                                                                {
                                                                    utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "homepage_click");
                                                                }
                                                                else
                                                                {
                                                                    if (pagePosition == socialFeedPosition)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "feed_click");
                                                                    }
                                                                    else if (pagePosition == leaderboardPositionMain)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "leaderboard_click");
                                                                    }
                                                                    else if (pagePosition == surveyPositionMain)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "poll_click");
                                                                    }
                                                                    else if (pagePosition == wallPositionMain)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "wall_click");
                                                                    }
                                                                    else if (pagePosition == calendarPositionMain)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "calendar_click");
                                                                    }
                                                                    else if (pagePosition == crossPromotionPositionMain)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "suggested_apps_click");
                                                                    }
                                                                    else if (pagePosition == blogPositionMain)
                                                                    {
                                                                        utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "blog_click");
                                                                    }
                                                                    else {
                                                                        // A page that matches no named position is reported
                                                                        // as a web tab when listed in webPositionMain, for
                                                                        // example "web_5_click". Otherwise it is reported as
                                                                        // a playlist, for example "playlist_5_click".
                                                                        boolean webPage = false;
                                                                        for (int i = 0; i < webPositionMain.size(); i++)
                                                                        {
                                                                            if (webPositionMain.get(i) == pagePosition)
                                                                            {
                                                                                utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "web_" + pagePosition + "_click");
                                                                                webPage = true;
                                                                            }
                                                                        }

                                                                        if (!webPage)
                                                                        {
                                                                            utils.getGoogleAnalytics().sendEventAnalytics("pager_slider", "playlist_" + pagePosition + "_click");
                                                                        }

                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // Each cast assumes the fragment at that position
                                                                // has the type its position variable names. A
                                                                // mismatch would throw ClassCastException inside the
                                                                // Handler callback.
                                                                if (pagePosition == 0) {
                                                                    ((ListViewFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                }
                                                                else
                                                                {
                                                                    if (pagePosition == blogPositionMain)
                                                                    {
                                                                        ((SocialFeedFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                    }
                                                                    else {
                                                                        if (pagePosition == socialFeedPosition) {
                                                                            ((SocialFeedFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                        } else if (pagePosition == leaderboardPositionMain) {
                                                                            ((LeaderboardFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                        } else if (pagePosition == surveyPositionMain) {
                                                                            ((SurveyFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                        } else if (pagePosition == wallPositionMain) {
                                                                            ((WallFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                        } else if (pagePosition == calendarPositionMain) {
                                                                            ((EventTimelineFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                        } else if (pagePosition == crossPromotionPositionMain) {
                                                                            ((CrossPromotionFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                        } else {
                                                                            boolean webPage = false;
                                                                            for (int i = 0; i < webPositionMain.size(); i++) {
                                                                                if (webPositionMain.get(i) == pagePosition) {
                                                                                    webPage = true;
                                                                                }
                                                                            }

                                                                            // Pages that match no named position and no web
                                                                            // position are taken to be ListViewFragment
                                                                            // playlists. Web pages are not scrolled.
                                                                            if (!webPage) {
                                                                                ((ListViewFragment) fragmentList.get(pagePosition)).scrollToTop();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }, 500);
                                                    break;
                                            }

                                            return false;
                                        }
                                    });
                                }
                            }

                            // Marks metaball item Zero as the selected "all" filter once channel
                            // details have loaded.
                            if (metaBallMenu != null) {
                                metaBallMenu.setItemColor(0, metaBallItemZero, "all");
                            }

                            // Search stays visible only when the setting is "true", which is also
                            // the default. searchItem must already exist from the options menu at
                            // this point.
                            if (!localStorage.getString("settings.search", "true").equals("true") )
                            {
                                searchItem.setVisible(false);
                            }

                            if (localStorage.getString("settings.liveInterval", "120") != null)
                            {
                                // The live polling interval is parsed from settings with a default
                                // of 120. Non-numeric text makes Integer.parseInt throw here.
                                ttlLive = Integer.parseInt(localStorage.getString("settings.liveInterval", "120"));
                            }

                            // An interval of 0 turns live polling off completely.
                            if (ttlLive != 0)
                            {
                                // values below 1000 are given in seconds
                                if (ttlLive < 1000)
                                {
                                    // Example: 120 becomes 120000 ms, a poll every two minutes,
                                    // while a stored 5000 is used as 5000 ms unchanged.
                                    ttlLive = ttlLive * 1000;
                                }

                                liveTimer = new Timer();
                                // With an initial delay of 0 the first fetch starts at once, then
                                // it repeats every ttlLive ms on the Timer's thread. timerWorks is
                                // set before each fetch so the live callback can tell timer polls
                                // apart.
                                liveTimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timerWorks = true;
                                        requestHelper.fetchLiveDetails(false);
                                    }
                                }, 0, ttlLive);
                            }

                            /* text colors initializations */
                            try {
                                // Color.parseColor throws on a malformed colour string. In that
                                // case the colours keep their earlier values, and the exception
                                // goes to ACRA only when settings.crashReporting.url is exactly
                                // "all".
                                textColor = utils.determineTextColor(Color.parseColor(localStorage.getString("color", "#EF5E24")));
                                textColorSecondary = utils.determineTextColor(Color.parseColor(localStorage.getString("colorSecondary", "#FFFFFF")));
                            }
                            catch (Exception e)
                            {
                                if (!localStorage.getString("settings.crashReporting.url", "").equals(""))
                                {
                                    if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                    {
                                        ACRA.getErrorReporter().handleException(e);
                                    }
                                }
                            }

                            // Cover handling runs only when the cover_available string resource is
                            // "1"; otherwise the cover image is hidden.
                            if (getResources().getString(R.string.cover_available).equals("1")) {
                                // A sponsor cover banner takes precedence over the channel cover.
                                // It also loads the sponsor view into adWebView on a light grey
                                // background.
                                if (!localStorage.getString("adSponsorCoverBanner", "").equals(""))
                                {
                                    GlideHelper.loadImage(MainActivity.this.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgCover, localStorage.getString("adSponsorCoverBanner", ""));
                                    utils.getAdWebViewLoader().loadWebView(MainActivity.this, adWebView, localStorage.getString("adSponsorCoverView", ""), "#EEEEEE");

                                    // The cover gets a click action only when a redirection is
                                    // stored.
                                    if (!localStorage.getString("adSponsorCoverRedirection", "").equals(""))
                                    {
                                        imgCover.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MainActivity.resolveScheme(localStorage.getString("adSponsorCoverRedirection", ""), MainActivity.this);
                                                // resolveScheme handles every redirection. The
                                                // stored click-tracking URL is requested only when
                                                // the redirection does not contain "http".
                                                if (!localStorage.getString("adSponsorCoverRedirection", "").contains("http")) {
                                                    new SingleRequestClient(MainActivity.this).execute(new String[]{localStorage.getString("adSponsorCoverClick", "")});
                                                }
                                            }
                                        });
                                    }
                                }
                                else
                                {
                                    // The text "null" counts as no cover, the same as an empty
                                    // value, and the image is then hidden.
                                    if (!localStorage.getString("cover", "").equals("") && !localStorage.getString("cover", "").equals("null")) {
                                        GlideHelper.loadImage(MainActivity.this.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgCover, localStorage.getString("cover", ""));
                                        // The empty listener makes the channel cover clickable but
                                        // does nothing when tapped.
                                        imgCover.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                    } else {
                                        imgCover.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                imgCover.setVisibility(View.GONE);
                            }

                            // The avatar is loaded with a circle transformation and the size
                            // argument 50, and only when an avatar URL is stored.
                            if (!localStorage.getString("avatar", "").equals(""))
                            {
                                GlideHelper.loadImage(MainActivity.this.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, imgAvatar, localStorage.getString("avatar", ""), 50);
                            }

                            txtChannelName.setText(localStorage.getString("name", ""));
                            // The theme is applied after the channel name and images are set. It
                            // colours the toolbar and tab strip from the static Theme palette.
                            applyTheme();

                            // Waits one second after channel details, then sets normal component
                            // colours and decides when to hide the splash. The same runnable also
                            // settles the rating counters and handles any pending external video.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    utils.colorComponentsNormal(MainActivity.this);

                                    // The splash is dismissed only if it is still showing. Either
                                    // way, the splash countdown timer is cancelled on the UI
                                    // thread.
                                    if (layoutSplash.getVisibility() == View.VISIBLE)
                                    {
                                        if (splashSponsorShown)
                                        {
                                            // Converts the sponsor duration to milliseconds in
                                            // place, then delays the dismissal by that amount.
                                            MainActivity.durationSponsoredSplash *= 1000;

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    splashSponsorShown = false;
                                                    layoutSplash.setAnimation(out);
                                                    layoutSplash.setVisibility(View.GONE);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            splashCountdownTimer.cancel();
                                                        }
                                                    });

                                                    utils.getGoogleAnalytics().sendScreenAnalyticsPage("homepage");

                                                    // startTime picks an analytics bucket, is sent as a
                                                    // timing value and is then reset to 0. Examples:
                                                    // 3000 gives between_0_5, 7000 gives between_5_10
                                                    // and 12000 gives between_10_15.
                                                    if (startTime < 5000) {
                                                        utils.getGoogleAnalytics().sendEventAnalytics("splash", "between_0_5");
                                                    } else if (startTime < 10000 && startTime > 5000) {
                                                        utils.getGoogleAnalytics().sendEventAnalytics("splash", "between_5_10");
                                                    } else {
                                                        utils.getGoogleAnalytics().sendEventAnalytics("splash", "between_10_15");
                                                    }

                                                    utils.getGoogleAnalytics().sendTimingAnalytics(startTime, "splash");
                                                    startTime = 0;
                                                    // Notifications from the launching intent are
                                                    // handled only after the splash has gone, so their
                                                    // result is not hidden behind it.
                                                    notificationHandler(getIntent());
                                                }
                                            }, MainActivity.durationSponsoredSplash);
                                        }
                                        else
                                        {
                                            // Without a sponsor, the splash hides at once, inside
                                            // this one-second runnable.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    layoutSplash.setAnimation(out);
                                                    layoutSplash.setVisibility(View.GONE);
                                                    splashCountdownTimer.cancel();
                                                }
                                            });

                                            utils.getGoogleAnalytics().sendScreenAnalyticsPage("homepage");

                                            if (startTime < 5000) {
                                                utils.getGoogleAnalytics().sendEventAnalytics("splash", "between_0_5");
                                            } else if (startTime < 10000 && startTime > 5000) {
                                                utils.getGoogleAnalytics().sendEventAnalytics("splash", "between_5_10");
                                            } else {
                                                utils.getGoogleAnalytics().sendEventAnalytics("splash", "between_10_15");
                                            }

                                            utils.getGoogleAnalytics().sendTimingAnalytics(startTime, "splash");
                                            startTime = 0;
                                            notificationHandler(getIntent());
                                        }

                                        // once the splash is gone, offer an update if a newer version is published
                                        new Timer().scheduleAtFixedRate(new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (layoutSplash.getVisibility() == View.GONE)
                                                {
                                                    // The stored Android version defaults to "1", and
                                                    // both sides are compared as doubles. Example:
                                                    // stored "3.2" is above the built-in 3.1, so the
                                                    // popup logic runs; stored "3.1" or lower does
                                                    // nothing.
                                                    Double appVersion = Double.parseDouble(localStorage.getString("application.version.android", "1"));
                                                    Double currentVersion = Double.parseDouble("3.1");

                                                    if (currentVersion < appVersion)
                                                    {
                                                        // The counter key update.application.this.session
                                                        // (default 0) is compared with the interval key
                                                        // update.application.session (default 1). With an
                                                        // interval of 3 the counter goes 0, then 1 with the
                                                        // popup shown, then 2, then 3, then popup and back
                                                        // to 1. So the popup shows on the first check and
                                                        // then on every third. With an interval of 1 it
                                                        // shows every time.
                                                        if (localStorage.getInt("update.application.this.session", 0) < localStorage.getInt("update.application.session", 1))
                                                        {
                                                            if (localStorage.getInt("update.application.this.session", 0) == 0)
                                                            {
                                                                localStorage.save("update.application.this.session", 1);
                                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        UpdatePopupUserInterface.show(MainActivity.this, videoPlayer, tfMedium, tfRegular);
                                                                    }
                                                                });
                                                            }
                                                            else
                                                            {
                                                                localStorage.save("update.application.this.session", localStorage.getInt("update.application.this.session", 0) + 1);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    UpdatePopupUserInterface.show(MainActivity.this, videoPlayer, tfMedium, tfRegular);
                                                                }
                                                            });

                                                            localStorage.save("update.application.this.session", 1);
                                                        }
                                                    }

                                                    cancel();
                                                }
                                            }
                                        }, 0, 500);
                                    }

                                    // An empty or missing rating session setting starts the cycle
                                    // over: the counter tmp becomes "1" and the video count "0".
                                    // The popup is flagged at once only when the session value is
                                    // "1".
                                    if (localStorage.getString("settings.rating.session", "").equals("")) {
                                        localStorage.save("settings.rating.session", localStorage.getString("settings.rating.session", "10000"));
                                        localStorage.save("settings.rating.tmp", "1");
                                        localStorage.save("settings.rating.video", "0");

                                        CDratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", "10000"));
                                        ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));

                                        if (localStorage.getString("settings.rating.session", "10000").equals("1")) {
                                            if (localStorage.getString("settings.rating.tmp", "1").equals("1")) {
                                                ratingShow = true;
                                            }
                                        }
                                    } else  {
                                        if (localStorage.getString("settings.rating.session", "").equals(localStorage.getString("settings.rating.session", "10000")))
                                        {
                                            CDratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", "10000"));
                                            ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));

                                            if (localStorage.getString("settings.rating.session", "10000").equals("1")) {
                                                // With a session value of "1", the popup is flagged
                                                // on every launch unless the counter has been set to
                                                // "-1".
                                                if (!localStorage.getString("settings.rating.tmp", "").equals("-1")) {
                                                    ratingShow = true;
                                                }
                                            } else {
                                                // The counter rises until it reaches the session
                                                // value, and the popup is flagged when they are
                                                // equal. Example, session "3": tmp 1 becomes 2 with
                                                // no popup, 2 becomes 3 with a popup, and later
                                                // launches stay at 3 and flag it again.
                                                Integer ratingCount = Integer.parseInt(localStorage.getString("settings.rating.tmp", "0"));
                                                if (ratingCount < Integer.parseInt(localStorage.getString("settings.rating.session", "10000"))) {
                                                    ratingCount++;
                                                    localStorage.save("settings.rating.tmp", ratingCount.toString());
                                                }
                                                if (ratingCount == Integer.parseInt(localStorage.getString("settings.rating.session", "10000"))) {
                                                    ratingShow = true;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            localStorage.save("settings.rating.session", localStorage.getString("settings.rating.session", "10000"));
                                            localStorage.save("settings.rating.tmp", "1");
                                            localStorage.save("settings.rating.video", "0");

                                            CDratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", "10000"));
                                            ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));

                                            if (localStorage.getString("settings.rating.session", "10000").equals("1")) {
                                                ratingShow = true;
                                            }
                                        }
                                    }

                                    if (localStorage == null) {
                                        localStorage = new LocalStorage(MainActivity.this);
                                    }

                                    // A stored VNET_VIDEO id is played from a bare Video that has
                                    // only its id. isVideoSimilarNeeded sends it through the
                                    // two-pass flow of details, then similar videos, then details
                                    // again.
                                    if (!localStorage.getString("VNET_VIDEO", "").equals("")) {
                                        isVideoSimilarNeeded = true;

                                        Item.Video VNET_VIDEO = new Item.Video();
                                        VNET_VIDEO.videoObjectsString.put("id", localStorage.getString("VNET_VIDEO", ""));
                                        requestHelper.fetchVideoDetails(VNET_VIDEO);
                                    }

                                    // A stored VNET_HOST of "live" opens the live helper, passing
                                    // it an lbLive event URL.
                                    if (localStorage.getString("VNET_HOST", "").equals("live")) {
                                        LiveHelper lh = new LiveHelper();
                                        lh.show(MainActivity.this, utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbLive", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                                    }

                                    // Both keys are removed after handling, so each pending
                                    // external request acts only once.
                                    localStorage.remove("VNET_VIDEO");
                                    localStorage.remove("VNET_HOST");
                                }
                            }, 1000);
                            firstLaunch = false;
                        }
                    }
                });
            }

            @Override
            public void onWidgetPlaylistFetched(Item.Playlist P) {
                super.onWidgetPlaylistFetched(P);
                isUserList = false;
                currentPlaylist = P;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHelper.fetchVideoDetails(currentVideo);
                    }
                });
            }

            @Override
            public void onUserPlaylistFetched(Item.Playlist P, String date) {
                super.onUserPlaylistFetched(P, date);
                isUserList = true;
                currentPlaylist = P;
                currentVideo = (Item.Video) currentPlaylist.objects.get(0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHelper.fetchVideoDetails(currentVideo);
                    }
                });
            }

            @Override
            public void onEventsFetched(Events E) {
                super.onEventsFetched(E);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((PartnerApplication) getApplicationContext()).setEvents(E);
                        requestHelper.fetchWeeklyMostWatched();
                    }
                });
            }

            @Override
            public void onWeeklyMostWatchedFetched(Item.Playlist P) {
                super.onWeeklyMostWatchedFetched(P);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weeklyMostWatchedPL = P;
                        weeklyMostWatchedAdapter = new VideoListAdapter(MainActivity.this, weeklyMostWatchedPL.objects, false, utils);
                        listSearchResults.setAdapter(weeklyMostWatchedAdapter);
                        weeklyMostWatchedAdapter.notifyDataSetChanged();

                        requestHelper.fetchLiveDetails(false);
                    }
                });

            }

            @Override
            public void onVideoSearched(Item.Playlist P) {
                super.onVideoSearched(P);
                searchedVideosPL = P;

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchedPlaylistAdapter = new VideoListAdapter(MainActivity.this, searchedVideosPL.objects, false, utils);

                        txtSearchTitle.setVisibility(View.GONE);

                        if (searchedVideosPL.objects.size() == 0) {
                            listSearchResults.setVisibility(View.GONE);
                            txtsearchError.setVisibility(View.VISIBLE);
                            utils.getGoogleAnalytics().sendEventAnalytics("search", "search_no_results");
                        } else {
                            txtsearchError.setVisibility(View.GONE);
                            listSearchResults.setVisibility(View.VISIBLE);
                            listSearchResults.setAdapter(searchedPlaylistAdapter);
                            searchedPlaylistAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onVideoDataFetched(final Item.Video V, final long timer) {
                super.onVideoDataFetched(V, timer);
                currentVideo = V;
                errorRequestSent = false;
                prerollShown = false;

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen is kept on from this point; this block does not clear the
                        // flag.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        draggableView.setVisibility(View.VISIBLE);
                        draggableView.maximize();

                        utils.colorComponentsDark(MainActivity.this);

                        if (isVideoSimilarNeeded) {
                            progressBarSimilar.setVisibility(View.VISIBLE);
                            recyclerViewSimilarVideos.setVisibility(View.GONE);
                            requestHelper.fetchVideoSimilars(currentVideo, true, true);
                            isVideoSimilarNeeded = false;
                        } else {
                            // Counts content loads that go through this branch, so analytics gets
                            // separate events for the first and second video start.
                            videoWatchedCount++;
                            if (videoWatchedCount == 1) {
                                utils.getGoogleAnalytics().sendEventAnalytics("video", "first_video_start");
                            }
                            if (videoWatchedCount == 2) {
                                utils.getGoogleAnalytics().sendEventAnalytics("video", "second_video_start");
                            }

                            if (!cameFromBack)
                            {
                                // The four back-navigation lists grow together and share an index.
                                // A video already in backPressedVideoAL is not added again.
                                if (!backPressedVideoAL.contains(currentVideo)) {
                                    backPressedPlaylistAL.add(currentPlaylist);
                                    backPressedVideoAL.add(currentVideo);
                                    backIds.add(currentVideo.videoObjectsString.get("id"));
                                    backPressedPositionAL.add(currentIndex);
                                }
                            }

                            utils.getGoogleAnalytics().sendEventAnalytics("player", "player_start/video_" + currentVideo.videoObjectsString.get("id"));

                            // The small thumbnail is downloaded on a new thread, blurred with
                            // radius 10 and set as the background on the UI thread. Download
                            // errors are only printed.
                            new Thread(new DownloadBitmapTask(V.videoObjectsString.get("thumbnailS"), new DownloadBitmapTask.Callback() {
                                @Override
                                public void onFinish(final Bitmap bitmap) {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                imgBackgroundView.setImageDrawable(new BitmapDrawable(getResources(), FastBlur.blurImage(bitmap, 10)));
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

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }
                            })).start();

                            txtVideoTitleBig.setText(V.videoObjectsString.get("title"));

                            // The time taken to load the video data is recorded as loadtime before
                            // the infoLoad event is sent.
                            utils.getNstat().EventsSet("loadtime", V, timer);

                            new SingleRequestClient(MainActivity.this).execute(new String[]{utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "infoLoad", V, ((PartnerApplication) getApplicationContext()).getEvents())});

                            if (!cameFromBack)
                            {
                                // A status entry is added whenever the video did not come from
                                // back navigation, even when the duplicate check above skipped the
                                // other lists.
                                backPressedStatusAL.add(1);
                            }

                            currentPlayingTime = 0;
                            statusHighDefinition = false;
                            videoPlaying = false;
                            cameFromBack = false;

                            // A new listener replaces the old one for every video. It closes over
                            // V, so its events and its startVideo calls use this load's video.
                            adManager.setRequestListener(new AdManager.Listener() {
                                @Override
                                public void onResponse(final ArrayList<Object> adList) {
                                    if (!onPause) {
                                        // An empty ad list plays the content at once, without the
                                        // loop below.
                                        if (adList.size() == 0) {
                                            startVideo(MainActivity.this, V);
                                        } else {
                                            for (int i = 0; i < adList.size(); i++)
                                            {
                                                if (adList.get(i) instanceof Preroll)
                                                {
                                                    // Any Preroll in the list invalidates the Google
                                                    // interstitial loader before the preroll is handled.
                                                    AdGoogleInterstitialLoader.invalidate();
                                                    final Preroll p = (Preroll) adList.get(i);
                                                    if (p.isExtended) {
                                                        MainActivity.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                            }
                                                        });
                                                    } else {
                                                        // The three-second check started for a media-file
                                                        // preroll starts the content only if adFound has
                                                        // been set back to false by the time it fires.
                                                        adFound = true;

                                                        // An IMA preroll gets a new controller tied to the
                                                        // player, the ad container and requestHelper. After
                                                        // play() the ad object's isImaAd is cleared.
                                                        if (p.isImaAd)
                                                        {
                                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (imaVideoPlayerController != null) {
                                                                        imaVideoPlayerController.removeLoggers();
                                                                    }
                                                                    imaVideoPlayerController = null;
                                                                    imaVideoPlayerController = new VideoPlayerController(MainActivity.this, videoPlayer, imaAdUIContainer, requestHelper, true);
                                                                    currentVideoAd = p;
                                                                    imaVideoPlayerController.setCurrentVideoAd(currentVideoAd);
                                                                    imaVideoPlayerController.setmDefaultAdTagUrl(p.imaString);
                                                                    imaVideoPlayerController.play();
                                                                    currentVideoAd.isImaAd = false;
                                                                }
                                                            });
                                                        }
                                                        else
                                                        {
                                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // A non-IMA preroll without a media file plays the
                                                                    // content directly. With a media file it records the
                                                                    // start time, marks the video type as preroll, sends
                                                                    // the adStart, impression and creative view events,
                                                                    // and plays the ad from 0.
                                                                    if (p.mediaFile != null)
                                                                    {
                                                                        prerollShown = true;
                                                                        prerollStarted = true;
                                                                        start = Calendar.getInstance().getTimeInMillis();
                                                                        currentVideo.paramsObject.put("type", "preroll");
                                                                        new SingleRequestClient(MainActivity.this).execute(new String[]{utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adStart", V, ((PartnerApplication) getApplicationContext()).getEvents())});

                                                                        currentVideoAd = null;
                                                                        currentVideoAd = p;
                                                                        currentVideoAd.sendImpression();
                                                                        currentVideoAd.sendCreativeView();
                                                                        videoPlayer.setCurrentAd(currentVideoAd);
                                                                        videoPlayer.showPreroll(currentVideoAd, currentVideoAd.mediaFile);
                                                                        videoPlayer.seekTo(0);

                                                                        // Runs for 3000 ms with ticks that do nothing; only
                                                                        // onFinish acts.
                                                                        new CountDownTimer(3000, 1000) {
                                                                            @Override
                                                                            public void onTick(long millisUntilFinished) {
                                                                            }

                                                                            @Override
                                                                            public void onFinish() {
                                                                                if (!adFound) {
                                                                                    MainActivity.this.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            startVideo(MainActivity.this, V);
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        }.start();
                                                                    }
                                                                    else
                                                                    {
                                                                        startVideo(MainActivity.this, V);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                if (adList.get(i) instanceof Interstitial) {
                                                    isInterstitialVideo = true;
                                                    interstitial = (Interstitial) adList.get(i);
                                                }

                                                // Postrolls are stored as Preroll objects with
                                                // isPostroll set, so the player can handle them with
                                                // the preroll code. The IMA case copies only the
                                                // tracking lists and the tag string.
                                                if (adList.get(i) instanceof Postroll)
                                                {
                                                    final Postroll tmpPostroll = (Postroll) adList.get(i);
                                                    MainActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AdGoogleInterstitialLoader.invalidate();
                                                            if (tmpPostroll.isImaAd)
                                                            {
                                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Preroll preroll = new Preroll(client, localStorage, ((PartnerApplication) getApplicationContext()).getCookies());
                                                                        preroll.impressions = tmpPostroll.impressions;
                                                                        preroll.starts = tmpPostroll.starts;
                                                                        preroll.firstQuartiles = tmpPostroll.firstQuartiles;
                                                                        preroll.midpoints = tmpPostroll.midpoints;
                                                                        preroll.thirdQuartiles = tmpPostroll.thirdQuartiles;
                                                                        preroll.completes = tmpPostroll.completes;
                                                                        preroll.imaString = tmpPostroll.imaString;
                                                                        preroll.isImaAd = true;
                                                                        preroll.isPostroll = true;
                                                                        postroll = preroll;
                                                                    }
                                                                });
                                                            }
                                                            else
                                                            {
                                                                postroll = new Preroll(client, localStorage, ((PartnerApplication) getApplicationContext()).getCookies());
                                                                postroll.clickThrough = tmpPostroll.clickThrough;
                                                                postroll.clickTrackings = tmpPostroll.clickTrackings;
                                                                postroll.completes = tmpPostroll.completes;
                                                                postroll.duration = tmpPostroll.duration;
                                                                postroll.hashtag = tmpPostroll.hashtag;
                                                                postroll.hashtag_text = tmpPostroll.hashtag_text;
                                                                postroll.firstQuartiles = tmpPostroll.firstQuartiles;
                                                                postroll.iFrameResource = tmpPostroll.iFrameResource;
                                                                postroll.iFrameResourceExtensions = tmpPostroll.iFrameResourceExtensions;
                                                                postroll.impressions = tmpPostroll.impressions;
                                                                postroll.isExtended = tmpPostroll.isExtended;
                                                                postroll.mediaFile = tmpPostroll.mediaFile;
                                                                postroll.midpoints = tmpPostroll.midpoints;
                                                                postroll.miliDuration = tmpPostroll.miliDuration;
                                                                postroll.skips = tmpPostroll.skips;
                                                                postroll.sponsorship = tmpPostroll.sponsorship;
                                                                postroll.skipOffset = tmpPostroll.skipOffset;
                                                                postroll.starts = tmpPostroll.starts;
                                                                postroll.hashtag_click = tmpPostroll.hashtag_click;
                                                                postroll.thirdQuartiles = tmpPostroll.thirdQuartiles;
                                                                postroll.isPostroll = true;
                                                            }
                                                        }
                                                    });
                                                }

                                                // Content branding loads its URL into the strip
                                                // under the player and shows it. A non-empty close
                                                // value shows the close button and starts an
                                                // auto-hide countdown in seconds.
                                                if (adList.get(i) instanceof ContentBranding)
                                                {
                                                    contentBranding = (ContentBranding) adList.get(i);
                                                    MainActivity.this.runOnUiThread(new Runnable() {
                                                        @SuppressLint("SetJavaScriptEnabled")
                                                        @Override
                                                        public void run() {
                                                            utils.getAdWebViewLoader().loadWebView(MainActivity.this, webViewBelowPlayer, contentBranding.url, "0");
                                                            layoutWebViewBelowPlayer.setVisibility(View.VISIBLE);

                                                            if (!contentBranding.close.equals(""))
                                                            {
                                                                imgButtonWebViewBelowPlayerClose.setVisibility(View.VISIBLE);
                                                                imgButtonWebViewBelowPlayerClose.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        layoutWebViewBelowPlayer.setVisibility(View.GONE);
                                                                        // A manual close resets the second counter and stops
                                                                        // the countdown, so the next branding counts from
                                                                        // zero.
                                                                        countContentBranding = 0;
                                                                        if (timerContentBranding != null)
                                                                        {
                                                                            timerContentBranding.cancel();
                                                                            timerContentBranding = null;
                                                                        }
                                                                    }
                                                                });

                                                                // The close value must be an integer string, or
                                                                // parseInt throws on the UI thread. Example: with
                                                                // "5", ticks run at 0, 1, 2, 3 and 4 seconds, and
                                                                // the fifth tick, at about 4 s, hides the strip.
                                                                final int finalTime = Integer.parseInt(contentBranding.close);

                                                                // hide the branding after "close" seconds
                                                                if (timerContentBranding == null)
                                                                {
                                                                    timerContentBranding = new Timer();
                                                                    timerContentBranding.scheduleAtFixedRate(new TimerTask() {
                                                                        @Override
                                                                        public void run() {
                                                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    countContentBranding++;

                                                                                    if (countContentBranding == finalTime && layoutWebViewBelowPlayer.getVisibility() == View.VISIBLE)
                                                                                    {
                                                                                        layoutWebViewBelowPlayer.setVisibility(View.GONE);
                                                                                        countContentBranding = 0;
                                                                                        timerContentBranding.cancel();
                                                                                        timerContentBranding = null;
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                    }, 0, 1000);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // An empty close value is replaced by "null" and the
                                                                // close button is hidden. No countdown starts, so
                                                                // the strip stays until another branding or closing
                                                                // step.
                                                                contentBranding.close = "null";
                                                                imgButtonWebViewBelowPlayerClose.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                }

                                                if (adList.get(i) instanceof GoogleBanner300x250) {
                                                    final Object o = adList.get(i);
                                                    MainActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The top banner is inserted only into a playlist of
                                                            // at least 3 entries that holds no
                                                            // GoogleBanner300x250 yet. Example: with 5 videos it
                                                            // becomes the third entry, at index 2.
                                                            if (currentPlaylist != null && currentPlaylist.objects != null && currentPlaylist.objects.size() >= 3)
                                                            {
                                                                boolean doesContain = false;

                                                                for (int i = 0; i < currentPlaylist.objects.size(); i++)
                                                                {
                                                                    if (currentPlaylist.objects.get(i) instanceof GoogleBanner300x250)
                                                                    {
                                                                        doesContain = true;
                                                                    }
                                                                }

                                                                if (!doesContain)
                                                                {
                                                                    currentPlaylist.objects.add(2, o);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }

                                                if (adList.get(i) instanceof GoogleBanner300x250Bottom) {
                                                    final Object o = adList.get(i);
                                                    MainActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The bottom banner needs at least 10 entries and no
                                                            // earlier bottom banner. It goes to index 10 when
                                                            // entry 3 is a GoogleBanner300x250, otherwise to
                                                            // index 9. Example: 12 plain videos put it at index
                                                            // 9.
                                                            if (currentPlaylist != null && currentPlaylist.objects != null && currentPlaylist.objects.size() >= 10)
                                                            {
                                                                boolean doesContain = false;

                                                                for (int i = 0; i < currentPlaylist.objects.size(); i++)
                                                                {
                                                                    if (currentPlaylist.objects.get(i) instanceof GoogleBanner300x250Bottom)
                                                                    {
                                                                        doesContain = true;
                                                                    }
                                                                }

                                                                if (!doesContain)
                                                                {
                                                                    if (currentPlaylist.objects.get(3) instanceof GoogleBanner300x250)
                                                                    {
                                                                        currentPlaylist.objects.add(10, o);
                                                                    }
                                                                    else
                                                                    {
                                                                        currentPlaylist.objects.add(9, o);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }

                                                // The logo is handed to the player straight away on
                                                // the calling thread, together with the shared
                                                // animations, and shown only when full screen is
                                                // entered.
                                                if (adList.get(i) instanceof FullScreenLogo) {
                                                    fullScreenLogo = (FullScreenLogo) adList.get(i);
                                                    if (videoPlayer != null) {
                                                        videoPlayer.setFullScreenLogoComp(fullScreenLogo, in, out);
                                                    }
                                                }

                                                if (adList.get(i) instanceof Companion) {
                                                    // i is copied into a final local so the UI runnable
                                                    // can read the companion later from the same adList.
                                                    final int finalI = i;
                                                    MainActivity.this.runOnUiThread(new Runnable() {
                                                        @SuppressLint("SetJavaScriptEnabled")
                                                        @Override
                                                        public void run() {
                                                            final Companion companion = (Companion) adList.get(finalI);
                                                            mainCompanion = companion;

                                                            webViewCompanion.setWebViewClient(new WebViewClient());

                                                            // The companion strip is as tall as the window width
                                                            // divided by 6.4. Example: a 1080-pixel-wide window
                                                            // gives (int) 168.75 = 168 pixels.
                                                            int mLayoutHeight = (int) (getWindow().getDecorView().getWidth() / 6.4);
                                                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLayoutHeight);
                                                            layoutAdCompanion.setLayoutParams(param);

                                                            layoutAdCompanion.setBackgroundColor(Color.TRANSPARENT);
                                                            layoutAdCompanion.setVisibility(View.VISIBLE);

                                                            utils.getAdWebViewLoader().loadWebView(MainActivity.this, webViewCompanion, companion.url, "0");

                                                            // Companions whose text contains "twitter" start a
                                                            // login when no token is stored. With a token, a tap
                                                            // ends any running preroll or postroll, starts the
                                                            // content and opens a tweet composer.
                                                            if (companion.companion.contains("twitter")) {
                                                                overlayCompanion.setVisibility(View.VISIBLE);
                                                                overlayCompanion.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (localStorage.getString("twitter_token", "").equals("")) {
                                                                            new TwitterLoginHelper(MainActivity.this, requestHelper, twitterAuthClient).execute();
                                                                        } else {
                                                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (prerollShown || videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().isPostroll) {
                                                                                        prerollShown = false;
                                                                                        videoPlayer.setPrerollEnded();
                                                                                        videoPlayer.hidePrerollLayout();
                                                                                        videoPlayer.cancelTimerQuartile();
                                                                                        videoPlayer.pause();
                                                                                        videoStarted = true;
                                                                                        startVideo(MainActivity.this, currentVideo);
                                                                                    }
                                                                                }
                                                                            });

                                                                            // Example: "twitter #abc @xyz" gives hashtag "#abc",
                                                                            // which stops one character before "@", and mention
                                                                            // "@xyz". The tweet text is then "@xyz #abc".
                                                                            String hashtag = "";
                                                                            String mention = "";
                                                                            if (companion.companion.contains("#")) {
                                                                                if (companion.companion.contains("@")) {
                                                                                    hashtag = companion.companion.substring(companion.companion.indexOf("#"), companion.companion.indexOf("@") - 1);
                                                                                } else {
                                                                                    hashtag = companion.companion.substring(companion.companion.indexOf("#"), companion.companion.length());
                                                                                }
                                                                            }

                                                                            if (companion.companion.contains("@")) {
                                                                                mention = companion.companion.substring(companion.companion.indexOf("@"), companion.companion.length());
                                                                            }

                                                                            if (!mention.equals("")) {
                                                                                if (!hashtag.equals("")) {
                                                                                    tweetBuilder = new TweetComposer.Builder(MainActivity.this)
                                                                                            .text(mention + " " + hashtag);
                                                                                } else {
                                                                                    tweetBuilder = new TweetComposer.Builder(MainActivity.this)
                                                                                            .text(mention);
                                                                                }
                                                                            } else if (!hashtag.equals("")) {
                                                                                tweetBuilder = new TweetComposer.Builder(MainActivity.this)
                                                                                        .text(hashtag);
                                                                            } else {
                                                                                tweetBuilder = new TweetComposer.Builder(MainActivity.this)
                                                                                        .text("");
                                                                            }

                                                                            tweetBuilder.show();
                                                                        }
                                                                    }
                                                                });
                                                            } else if (!companion.companion.equals("null") && !companion.companion.equals("")) {
                                                                overlayCompanion.setVisibility(View.VISIBLE);
                                                                overlayCompanion.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        adManager.handleCompanion(companion);
                                                                        companion.isClicked = false;
                                                                    }
                                                                });
                                                            } else {
                                                                // With no companion text, the overlay is hidden and
                                                                // clicks go to the web view. While isClicked is set,
                                                                // a navigation ends any running preroll, opens
                                                                // AdBrowserActivity with the page's current URL and
                                                                // reloads the companion URL. Returning false lets
                                                                // the web view continue the navigation.
                                                                overlayCompanion.setVisibility(View.GONE);
                                                                webViewCompanion.setWebViewClient(new WebViewClient() {
                                                                    @Override
                                                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                                                        if (companion.isClicked) {
                                                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (prerollShown || videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().isPostroll) {
                                                                                        prerollShown = false;
                                                                                        videoPlayer.hidePrerollLayout();
                                                                                        videoPlayer.cancelTimerQuartile();
                                                                                        videoPlayer.pause();
                                                                                        videoStarted = true;
                                                                                        startVideo(MainActivity.this, currentVideo);
                                                                                    }
                                                                                }
                                                                            });
                                                                            Intent adBrowserIntent = new Intent(MainActivity.this, AdBrowserActivity.class);
                                                                            adBrowserIntent.putExtra("url", view.getUrl());
                                                                            startActivity(adBrowserIntent);
                                                                            webViewCompanion.loadUrl(companion.url);
                                                                        }
                                                                        return false;
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    });

                                                }
                                            }

                                            // IMA prerolls do not hold back the video start
                                            anyKindOfPreroll = false;
                                            for (int i = 0; i < adList.size(); i++)
                                            {
                                                if (adList.get(i) instanceof Preroll)
                                                {
                                                    if (!((Preroll) adList.get(i)).isImaAd) {
                                                        anyKindOfPreroll = true;
                                                    }
                                                }
                                            }

                                            // When a non-IMA preroll is present, the content start
                                            // is left to that preroll's own path and its
                                            // three-second fallback.
                                            if (!anyKindOfPreroll) {
                                                startVideo(MainActivity.this, currentVideo);
                                            }
                                        }

                                        // After every handled response the similar-videos list is
                                        // rebuilt from the current playlist and scrolled to
                                        // currentIndex, so inserted banners appear.
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBarSimilar.setVisibility(View.GONE);
                                                recyclerViewSimilarVideos.setVisibility(View.VISIBLE);

                                                playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex, utils, localStorage);
                                                playlistModeAdapter.setListener(playlistModeAdapterListener);
                                                recyclerViewSimilarVideos.setAdapter(playlistModeAdapter);
                                                recyclerViewSimilarVideos.scrollToPosition(currentIndex);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBarSimilar.setVisibility(View.GONE);
                                            recyclerViewSimilarVideos.setVisibility(View.VISIBLE);

                                            playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex, utils, localStorage);
                                            playlistModeAdapter.setListener(playlistModeAdapterListener);
                                            recyclerViewSimilarVideos.setAdapter(playlistModeAdapter);
                                            recyclerViewSimilarVideos.scrollToPosition(currentIndex);

                                            startVideo(MainActivity.this, currentVideo);
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBarSimilar.setVisibility(View.GONE);
                                            recyclerViewSimilarVideos.setVisibility(View.VISIBLE);

                                            playlistModeAdapter = new PlaylistModeAdapter(MainActivity.this, currentPlaylist, currentIndex, utils, localStorage);
                                            playlistModeAdapter.setListener(playlistModeAdapterListener);
                                            recyclerViewSimilarVideos.setAdapter(playlistModeAdapter);
                                            recyclerViewSimilarVideos.scrollToPosition(currentIndex);

                                            startVideo(MainActivity.this, currentVideo);
                                        }
                                    });
                                }

                                @Override
                                public void adDataLoad(final long time) {
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            utils.getNstat().EventsSet("loadtime", currentVideo, time);
                                            new SingleRequestClient(MainActivity.this).execute(new String[]{utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adDataLoad", V, ((PartnerApplication) getApplicationContext()).getEvents())});

                                            if (currentVideo.paramsObject.get("adVideoStartTimeout") != null)
                                            {
                                                cdTimer = new CountDownTimer(Long.parseLong(currentVideo.paramsObject.get("adVideoStartTimeout")), 1000) {
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {

                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        currentVideo.paramsObject.put("type", "preroll");
                                                        new SingleRequestClient(MainActivity.this).execute(new String[]{utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adVideoStartTimeout", V, ((PartnerApplication) getApplicationContext()).getEvents())});
                                                    }
                                                };
                                            }
                                        }
                                    });
                                }
                            });


                            // The earlier video's logo is cleared before the new ad request, so a
                            // logo can only come from this video's response.
                            fullScreenLogo = null;

                            if (videoPlayer != null)
                            {
                                videoPlayer.clearFullScreenLogoComp();
                            }

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (imaAdUIContainer.getChildCount() > 0) {
                                        imaAdUIContainer.removeAllViews();
                                    }
                                }
                            });

                            // The listener is set before this call, so the response reaches this
                            // video's handler. The adTimeout parameter must be an integer string,
                            // or parseInt throws before any request is made.
                            adManager.checkVast(V.videoObjectsString.get("id"), V.videoObjectsString.get("adcatid"), "video_izlenme", V.paramsObject.get("info"), Integer.parseInt(V.paramsObject.get("adTimeout")), MainActivity.this.getResources().getString(R.string.channel_id), MainActivity.this.getResources().getString(R.string.ad_api_version));
                        }
                    }
                });
            }

            @Override
            public void onVideoDataParseFailed(String message) {
                super.onVideoDataParseFailed(message);

            }
            @Override
            public void onVideoDataReadFailed(String message) {
                super.onVideoDataReadFailed(message);

            }

            @Override
            public void onSimilarVideosFetched(Item.Playlist P) {
                super.onSimilarVideosFetched(P);
                currentIndex = 0;
                isUserList = false;
                isVideoSimilarNeeded = false;
                currentPlaylist = P;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHelper.fetchVideoDetails(currentVideo);
                    }
                });
            }

            @Override
            public void onLiveEventsFetched(LiveDetails LD) {
                super.onLiveEventsFetched(LD);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Nothing changes when the response or its error field is null.
                            // Otherwise live details are kept only for error "false" with status
                            // "active", and any other combination clears them and hides the live
                            // entry.
                            if (LD != null && LD.getError() != null) {
                                if (LD.getError().equals("false") && LD.getStatus().equals("active")) {
                                    ((PartnerApplication) getApplicationContext()).setLiveDetails(LD);

                                    liveItem.setVisible(true);
                                } else {
                                    ((PartnerApplication) getApplicationContext()).setLiveDetails(null);

                                    liveItem.setVisible(false);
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

                // Runs on the calling thread, outside the UI runnable. On the first launch, every
                // live response asks for channel details again.
                if (firstLaunch)
                {
                    requestHelper.fetchChannelDetails();
                }
            }

            @Override
            public void onUserSaved(LeaderboardUser LU) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!localStorage.getString("belroto_user_id", "").equals("")) {
                            // The profile icon is set only once per menuPictureSet cycle and only
                            // once the menu exists. The avatar is scaled to 60×60, made round and
                            // outlined, and the chain stops at the first step that returns null.
                            if (!menuPictureSet)
                            {
                                if (menu != null)
                                {
                                    Bitmap b = utils.getBitmapFromUrl(localStorage.getString("belroto_user_avatar", ""));

                                    if (b != null) {
                                        b = Bitmap.createScaledBitmap(b, 60, 60, false);
                                    }

                                    if (b != null) {
                                        b = utils.getCircleBitmap(b);
                                    }

                                    if (b != null) {
                                        b = utils.drawCircle(b);
                                    }

                                    if (b != null) {
                                        menu.findItem(R.id.action_profile).setIcon(new BitmapDrawable(getResources(), b));
                                        menuPictureSet = true;
                                    }
                                }
                            }
                        }

                        // The one-shot flags decide what follows a user save. Virtual comes first,
                        // then wall, where a banned status shows a popup and otherwise opens
                        // WallPostActivity with the wall id and hashtag. With neither flag, all
                        // fragments reload.
                        if (cameFromVirtual) {
                            utils.getGoogleAnalytics().sendEventAnalytics("virtual_wall", "gift_button_click");
                            VirtualItemUserInterface.showVirtualPopup(MainActivity.this, channelItems, requestHelper, false);
                            cameFromVirtual = false;
                        } else if (cameFromWall) {
                            cameFromWall = false;
                            if (localStorage.getString("belroto_wall_banned_status", "").equals("true")) {
                                WallUserInterface wallUserInterface = new WallUserInterface(twitterAuthClient);
                                wallUserInterface.showBannedPopup(MainActivity.this);
                            } else {
                                Intent intent = new Intent(MainActivity.this, WallPostActivity.class);
                                intent.putExtra("id", localStorage.getString("settings.wall.id", ""));
                                intent.putExtra("hashtag", localStorage.getString("settings.wall.hashtag", ""));
                                startActivity(intent);
                            }
                        } else {
                            utils.getFragmentHelper().reloadAllFragments(fragmentList);
                        }
                    }
                });
            }

            @Override
            public void onSurveyRefresh(final ArrayList<Object> surveyAl) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // clear() empties the list object held before, which may be the list
                        // passed in by channel details. The field then points at the new list from
                        // the poll fetch.
                        surveyItems.clear();
                        surveyItems = new ArrayList<>();
                        surveyItems = surveyAl;
                        refreshHomepageAfterVote();
                        if (surveyFragment != null)
                        {
                            surveyFragment.refreshSurvey();
                        }
                    }
                });
            }

            @Override
            public void onSurveyVoted() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A vote only triggers a fresh poll fetch; the survey list is replaced
                        // when that data arrives.
                        requestHelper.fetchChannelPoll();
                    }
                });
            }

            @Override
            public void onChannelItemAdded(final String itemName, final boolean status) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed send does nothing here. On success it sends an analytics event
                        // with the encoded item name, refreshes the user and reloads the wall.
                        if (status) {
                            utils.getGoogleAnalytics().sendEventAnalytics("virtual_wall", "item_" + utils.lowerCaseEncode(itemName) + "_sent_succesfully");

                            requestHelper.fetchAppUser(localStorage.getString("belroto_user_id",""));

                            if (wallFragment != null)
                            {
                                wallFragment.reload(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onItemAddFailed()
            {
                super.onItemAddFailed();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed item add clears the back-press flag and hides the live loading
                        // overlay.
                        onBackPressed = false;
                        layoutLiveLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onChannelItemsFetched(ArrayList<ChannelItems> channelItems) {
                super.onChannelItemsFetched(channelItems);
                // The list is stored on the calling thread without a UI hop; the virtual popups
                // read it later.
                MainActivity.channelItems = channelItems;
            }

            @Override
            public void onBadgePurchased(final String virtualItemTitle, final String virtualItemBody, final String virtualItemImage, final String virtualItemUrl, final String virtualItemButtonTitle) {
                super.onBadgePurchased(virtualItemTitle, virtualItemBody, virtualItemImage, virtualItemUrl, virtualItemButtonTitle);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The badge popup shows the purchase texts and image along with the
                        // current channel items.
                        VirtualItemUserInterface.showBadgeVirtualPopup(virtualItemTitle, virtualItemBody, virtualItemImage, virtualItemUrl, virtualItemButtonTitle, MainActivity.this, channelItems, requestHelper, false);
                    }
                });
            }
        };

        // Each shared helper is taken from the application or created only when still null. Static
        // fields therefore keep the first instances for as long as the process lives.
        if (localStorage == null) {
            localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        }

        if (client == null) {
            client = ((PartnerApplication) getApplicationContext()).getClient();
        }

        if (utils == null) {
            utils = ((PartnerApplication) getApplicationContext()).getUtils();
            // The Utils listener is bound only when utils is first filled. A later activity
            // instance that finds utils already set does not rebind it.
            utils.setListener(this);
        }

        if (requestHelper == null) {
            requestHelper = new RequestHelper(this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }

        if (adManager == null) {
            // With no VNET_AD stored, the ad manager gets empty host and ad strings. Otherwise it
            // gets the ad string together with the stored VNET_HOST, or "home".
            if (localStorage.getString("VNET_AD", "").equals("")) {
                adManager = new AdManager("", "", this, client, this, localStorage, ((PartnerApplication) getApplicationContext()).getCookies(), ((PartnerApplication) getApplicationContext()).getAdZoneIds());
            } else {
                if (localStorage.getString("VNET_HOST", "").equals("home")) {
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), this, client, this, localStorage, ((PartnerApplication) getApplicationContext()).getCookies(), ((PartnerApplication) getApplicationContext()).getAdZoneIds());
                } else {
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), this, client, this, localStorage, ((PartnerApplication) getApplicationContext()).getCookies(), ((PartnerApplication) getApplicationContext()).getAdZoneIds());
                }
            }
        }

        // A user who is logged in but has no facebook_id is fetched again. This uses a separate
        // RequestHelper instance, not the shared one.
        if (localStorage.getString("facebook_id", "").equals("")) {
            if (!localStorage.getString("belroto_user_id", "").equals("")) {
                RequestHelper req = new RequestHelper(MainActivity.this, client, utils, localStorage);
                req.fetchAppUser(localStorage.getString("belroto_user_id", ""));
            }
        }
    }

    /**
     * Applies the static Theme palette: the dark vibrant background and text for the toolbar,
     * channel name and tab strip, and the vibrant colour for the tab indicator.
     */
    private void applyTheme() {
        toolbarMain.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);

        txtChannelName.setTextColor(Theme.DARK_VIBRANT_TEXT);
        pagerSlidingTabStrip.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
        pagerSlidingTabStrip.setTextColor(Theme.DARK_VIBRANT_TEXT);
        pagerSlidingTabStrip.setIndicatorColor(Theme.VIBRANT_BACKGROUND);

    }

    /**
     * Hides the leaderboard popup if it is showing, and hides the bottom panel and background. It
     * then sizes the top view to the full display and switches the player to full-screen mode.
     * videoPlayer, draggableView and the layout fields must already be set, or this throws.
     */
    public void enableFullscreen() {
        if (LeaderboardPopupHelper.leaderboardPopupHandler != null) {
            LeaderboardPopupHelper.leaderboardPopupHandler.removeCallbacks(null);
            if (leaderboardPopupLayout.getVisibility() == View.VISIBLE) {
                leaderboardPopupLayout.setVisibility(View.GONE);
            }
        }

        draggableBottomView.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.GONE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        params = (RelativeLayout.LayoutParams) draggableTopView.getLayoutParams();
        // The existing params object is changed in place to the display's pixel size, and the same
        // height goes to the draggable view.
        params.height = displaymetrics.heightPixels;
        params.width = displaymetrics.widthPixels;

        videoPlayer.setCleanAnimation();
        videoPlayer.hideControlsHard();
        videoPlayer.setIsFullScreen(true);

        draggableView.setTopViewHeight(params.height);

        // The sponsor logo appears only in full screen, and only when the current ad response
        // supplied one and both animations exist.
        if (fullScreenLogo != null && in != null && out != null)
        {
            videoPlayer.showImgSponsorship(fullScreenLogo.banner, fullScreenLogo.view, fullScreenLogo.start, fullScreenLogo.duration, in, out);
        }

        isFullScreen = true;
    }

    /**
     * Undoes enableFullscreen: it shows the bottom panel and background again, turns off the
     * player's full-screen mode and gives the top view back its playerHeight. It looks up the
     * bottom view when the field is still null.
     */
    public void disableFullscreen() {
        if (draggableBottomView == null)
        {
            draggableBottomView = (RelativeLayout) findViewById(R.id.draggableBottomView);
        }

        assert draggableBottomView != null;
        draggableBottomView.setVisibility(View.VISIBLE);
        assert backgroundLayout != null;
        backgroundLayout.setVisibility(View.VISIBLE);

        videoPlayer.setCleanAnimation();
        videoPlayer.hideControlsHard();
        videoPlayer.setIsFullScreen(false);
        draggableView.setTopViewHeight(playerHeight);

        // The sponsor image is hidden only when this video has a full-screen logo, because it was
        // shown only in that case.
        if (fullScreenLogo != null)
        {
            videoPlayer.hideImgSponsorship();
        }

        isFullScreen = false;
    }
}

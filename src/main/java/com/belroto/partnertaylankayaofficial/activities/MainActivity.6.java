package com.belroto.partnertaylankayaofficial.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.comscore.analytics.comScore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.metaballmenulib.MetaballMenu;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.ListViewFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.fragments.SurveyFragment;
import com.belroto.partnertaylankayaofficial.fragments.WallFragment;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.live.LiveHelper;
import com.belroto.partnertaylankayaofficial.utils.login.FacebookLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.InAppPurchaseHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class MainActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        NoktaVideoPlayer.Listener, Utils.Listener {

    public static DraggableView draggableView;
    public static LocalStorage localStorage;
    public static Utils utils;
    public static RequestHelper requestHelper;
    public static ViewPager viewPager;
    public static List<Fragment> fragmentList;
    public static int pagePosition = 0;
    public static String currentPath = "";
    public static boolean onPause = false;
    public static boolean onBackFromInternal = false;
    public static ListViewFragment homeFragment;
    public static SocialFeedFragment socialFeedFragment;
    public static int socialFeedPosition;
    public static WallFragment wallFragment;
    public static LeaderboardFragment leaderboardFragment;
    public static SurveyFragment surveyFragment;
    public static int wallPositionMain;
    public static int leaderboardPositionMain;
    public static int surveyPositionMain;
    public static int blogPositionMain = -100;
    public static SocialFeedFragment blogFragment;
    public static NoktaVideoPlayer videoPlayer;
    public static Item.Video currentVideo;
    public static long currentPlayingTime;
    public static RelativeLayout layoutAdCompanion;
    public static ViewGroup imaAdUIContainer;
    public static MenuItem liveItem;
    public static RelativeLayout layoutSplash;
    public static RelativeLayout layoutLiveLoading;
    public static MetaballMenu metaBallMenu;
    public static TwitterAuthClient twitterAuthClient;

    public RelativeLayout layoutWebViewBelowPlayer;

    public WebView webViewBelowPlayer;

    public SearchView searchView;
    public MenuItem searchItem;
    public TextView txtSearchTitle;
    public ListView listSearchResults;
    public boolean menuPictureSet = false;
    public boolean onLeaderboardLogin = false;
    public boolean searchActive = false;
    public boolean wasPlayingOnPause = false;
    public boolean shareClicked = false;
    public boolean timerWorks = false;
    public boolean firstLaunch = true;
    public boolean prerollShown = false;
    public boolean isPlayerPaused = false;

    public Timer liveTimer;
    public int ttlLive = 0;
    public PagerSlidingTabStrip pagerSlidingTabStrip;

    private Menu menu;

    @Override
    protected void onResume() {
        super.onResume();
        layoutLiveLoading.setVisibility(View.GONE);
        onPause = false;

        if (pagePosition == 0 && homeFragment != null)
            homeFragment.onFragmentResume();
        else if (pagePosition == wallPositionMain && wallFragment != null) {
            wallFragment.onFragmentResume();
            wallFragment.cancelVideoLayout();
        } else if (pagePosition == blogPositionMain && blogFragment != null)
            blogFragment.onFragmentResume();
        else if (pagePosition == socialFeedPosition && socialFeedFragment != null)
            socialFeedFragment.onFragmentResume();
        else if (pagePosition == leaderboardPositionMain && leaderboardFragment != null)
            leaderboardFragment.onFragmentResume();
        else if (pagePosition == surveyPositionMain && surveyFragment != null)
            surveyFragment.onFragmentResume();
        else if ((!(fragmentList == null || fragmentList.get(pagePosition) == null || !(fragmentList.get(pagePosition) instanceof ListViewFragment))))
            ((ListViewFragment) fragmentList.get(pagePosition)).onFragmentResume();

        comScore.onEnterForeground();

        initialize();

        // fill menu icon picture
        if (!localStorage.getString("belroto_user_id", "").equals("")) {
            if (!menuPictureSet && menu != null) {
                Bitmap bmp = utils.getBitmapFromUrl(localStorage.getString("belroto_user_avatar", ""));
                if (bmp != null) bmp = Bitmap.createScaledBitmap(bmp, 60, 60, false);
                if (bmp != null) bmp = utils.getCircleBitmap(bmp);
                if (bmp != null) bmp = utils.drawCircle(bmp);
                if (bmp != null) {
                    menu.findItem(R.id.action_profile).setIcon(new BitmapDrawable(getResources(), bmp));
                    menuPictureSet = true;
                }
            }
        }

        if (!onPause || onLeaderboardLogin || onBackFromInternal) {
            // reload the currently open wall post and social feed items
            if (localStorage.getString("settings.wall.comment", "").equals("true")) {
                if (wallFragment != null)
                    if (wallFragment.getWallNormalComment() != null)
                        requestHelper.fetchChannelSingleWallPost(wallFragment.getWallNormalComment().getId(), Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")));

            }
            if (localStorage.getString("settings.socialFeed.comment", "").equals("true") && socialFeedFragment != null && socialFeedFragment.getSocialFeedItem() != null) {
                requestHelper.fetchChannelSocialFeedSingle(socialFeedFragment.getSocialFeedItem().getId(), Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "false")), false);
            }

            // for comments
            if (blogFragment != null && blogFragment.getSocialFeedItem() != null)
                requestHelper.fetchChannelSocialFeedSingle(blogFragment.getSocialFeedItem().getId(), true, true);

            // start player for last pause or resume
            if (videoPlayer != null && currentVideo != null && !prerollShown) {
                if (!wasPlayingOnPause) {
                    startVideo(MainActivity.this, currentVideo);
                    videoPlayer.seekTo(currentPlayingTime);
                    videoPlayer.pause();
                    isPlayerPaused = true;
                } else {
                    startVideo(MainActivity.this, currentVideo);
                    videoPlayer.seekTo(currentPlayingTime);
                    videoPlayer.play();
                    wasPlayingOnPause = false;
                    isPlayerPaused = false;
                }
            }
        } else {
            layoutLiveLoading.setVisibility(View.GONE);
        }

        if (((PartnerApplication) getApplicationContext()).getLiveDetails() != null
                && ((PartnerApplication) getApplicationContext()).getLiveDetails().getStatus().equals("active")
                && liveItem != null) {
            if (webViewBelowPlayer != null)
                layoutWebViewBelowPlayer.setVisibility(View.GONE);
        }

        if (layoutAdCompanion != null) layoutAdCompanion.setVisibility(View.GONE);

        // hide splash layout after the first launch
        if (!firstLaunch && layoutSplash != null) {
            layoutSplash.setVisibility(View.GONE);
            if (layoutSplash.getVisibility() == View.GONE) {
                utils.colorComponentsNormal(this);
            }
        }

        // dark colors while the player is maximized
        if (draggableView.getVisibility() == View.VISIBLE && draggableView.isMaximized()) {
            utils.colorComponentsDark(this);
        }

        if (!timerWorks) {
            // start timer for interval api calls
            if (ttlLive != 0) {
                if (ttlLive < 1000) ttlLive *= 1000;
                liveTimer = new Timer();
                liveTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        requestHelper.fetchLiveDetails(false);
                    }
                }, 0, ttlLive);
            }
        }

        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        Theme.VIBRANT_BACKGROUND = localStorage.getInt("Theme.VIBRANT_BACKGROUND", Theme.VIBRANT_BACKGROUND);
        Theme.DARK_VIBRANT_TEXT = localStorage.getInt("Theme.DARK_VIBRANT_TEXT", Theme.DARK_VIBRANT_TEXT);
        Theme.VIBRANT_TEXT = localStorage.getInt("Theme.VIBRANT_TEXT", Theme.VIBRANT_TEXT);
        applyTheme();
        utils.getGemius().sendGemiusMainTrack();

        shareClicked = false;
        onLeaderboardLogin = false;
        onBackFromInternal = false;
    }

    @Override
    protected void onPause() {
        onPause = true;
        comScore.onExitForeground();

        if(imaAdUIContainer != null) {
            imaAdUIContainer.setVisibility(View.GONE);
            imaAdUIContainer.removeAllViews();
        }

        if (liveTimer != null) {
            liveTimer.cancel();
            timerWorks = false;
        }
        if (videoPlayer != null && videoPlayer.isPlaying() && videoPlayer.isImaAd())
            utils.getGoogleAnalytics().sendEventAnalytics("ima", "ad_skipped_with_exit");

        if (videoPlayer != null) {
            if (currentVideo != null) {

                // if preroll is showed
                if (videoPlayer.isImaAd()) {
                    currentPlayingTime = 0;
                } else {
                    currentPlayingTime = videoPlayer.getCurrentPosition();
                }

                if (videoPlayer.isPlaying()) {
                    // resume playback after returning
                    wasPlayingOnPause = true;
                }
                videoPlayer.endEventLoggerSession();
                videoPlayer.removeLoggerListener();
                videoPlayer.pause();
                videoPlayer.stop();
            }
        }

        layoutLiveLoading.setVisibility(View.VISIBLE);

        if (pagePosition == 0 && homeFragment != null)
            homeFragment.onFragmentPause();
        else if (wallPositionMain == pagePosition && wallFragment != null)
            wallFragment.onFragmentPause();
        else if (pagePosition == surveyPositionMain && surveyFragment != null)
            surveyFragment.onFragmentPause();
        else if (pagePosition == socialFeedPosition && socialFeedFragment != null)
            socialFeedFragment.onFragmentPause();
        else if (fragmentList != null && fragmentList.get(pagePosition) instanceof ListViewFragment)
            ((ListViewFragment) fragmentList.get(pagePosition)).onFragmentPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if(data != null) {
            //...................................for twitter.......................................................................................
            if (requestCode == 140) {
                if (resultCode == RESULT_OK) {
                    twitterAuthClient.onActivityResult(requestCode, resultCode, data);

                } else {
                    twitterAuthClient.onActivityResult(requestCode, 0 , data);
                }
            }

            if (requestCode == 5 && resultCode == RESULT_OK) {
                FacebookLoginHelper.callbackmanager.onActivityResult(requestCode, resultCode, data);
                if (!localStorage.getString("facebook_token", "").equals("")) {
                    requestHelper.saveFacebookUserAuth(localStorage.getString("facebook_token", ""));
                }
            }

            if (requestCode == 1001) {
                try {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (resultCode == RESULT_OK) {
                        try {
                            JSONObject purchase_data = new JSONObject(purchaseData);
                            String productId = purchase_data.getString("productId");
                            purchase_data.put("price_amount_micros", InAppPurchaseHelper.currentItemPriceAmountMicro);
                            purchase_data.put("price_currency_code", InAppPurchaseHelper.currentItemPriceCurrency);
                            String developerPayload = purchase_data.toString();
                            requestHelper.saveChannelItemPurchase(InAppPurchaseHelper.currentItemName, productId.toUpperCase(), "wall", "real", developerPayload);
                        } catch (JSONException e) {
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                                if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                                    ACRA.getErrorReporter().handleException(e);
                            }
                        }

                    }
                } catch (Exception e) {
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all"))
                            ACRA.getErrorReporter().handleException(e);
                    }
                }
            }
            //...............................................handling picked image and video results.......................................
            if (requestCode == 10607 && resultCode == RESULT_OK) {
                ArrayList<String> select = data.getStringArrayListExtra("extra_string_array_list");
                String imgPath = select.get(0);
                requestHelper.upload("image", imgPath);
                currentPath = imgPath;
                Intent i = new Intent(MainActivity.this, WallPostActivity.class);
                i.putExtra("id", localStorage.getString("settings.wall.id", ""));
                i.putExtra("hashtag", localStorage.getString("settings.wall.hashtag", ""));
                i.putExtra("imgPath", imgPath);
                startActivity(i);
            }
            if (requestCode == 6969 && resultCode == RESULT_OK) {

                currentPath = data.getDataString();
                requestHelper.upload("video", currentPath);
                Intent i = new Intent(MainActivity.this, WallPostActivity.class);
                i.putExtra("id", localStorage.getString("settings.wall.id", ""));
                i.putExtra("hashtag", localStorage.getString("settings.wall.hashtag", ""));
                i.putExtra("videoPath", data.getDataString());
                startActivity(i);
            }
        }


        // camera capture result
        if (requestCode == 20 && resultCode == RESULT_OK) {
            utils.addToGallery(MainActivity.this, "file:" + utils.getCurrentImagePath());
            if (utils.getCurrentImageUri() != null) {
                Uri selectedImage = utils.getCurrentImageUri();
                getContentResolver().notifyChange(selectedImage, null);
                utils.getBitmap(utils.getCurrentImageUri().getPath());
                requestHelper.upload("image", utils.getCurrentImageUri().getPath());
                currentPath = utils.getCurrentImageUri().getPath();

                Intent i = new Intent(MainActivity.this, WallPostActivity.class);
                i.putExtra("id", localStorage.getString("settings.wall.id", ""));
                i.putExtra("hashtag", localStorage.getString("settings.wall.hashtag", ""));
                i.putExtra("imgPath", utils.getCurrentImageUri().getPath());
                startActivity(i);
            } else
                Toast.makeText(MainActivity.this, "Error while capturing Image", Toast.LENGTH_LONG).show();
        }


        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Signed in successfully, save the Google auth.
                GoogleSignInAccount account = result.getSignInAccount();
                assert account != null;
                requestHelper.saveGoogleUserAuth(account.getIdToken());
            }
        }
        layoutLiveLoading.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile: {
                utils.getGoogleAnalytics().sendEventAnalytics("options", "click_profile_button");
                if (!localStorage.getString("belroto_user_id", "").equals("")) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("userId", localStorage.getString("belroto_user_id", ""));
                    startActivity(intent);
                } else {
                    LoginUserInterface.show(this, requestHelper, twitterAuthClient, "", "all", localStorage);
                }
                break;
            }
            case R.id.itemLive:
                utils.getGoogleAnalytics().sendEventAnalytics("options", "click_live_button");
                layoutLiveLoading.setVisibility(View.VISIBLE);
                LiveHelper liveHelper = new LiveHelper();
                liveHelper.show(this, utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbLive", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                break;
            case R.id.action_search:
                searchActive = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        txtSearchTitle.setVisibility(View.VISIBLE);
                        listSearchResults.setVisibility(View.VISIBLE);
                    }
                }, 200);
                pagerSlidingTabStrip.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                metaBallMenu.setVisibility(View.GONE);

                utils.getGoogleAnalytics().sendScreenAnalyticsPage("search");
                utils.getGoogleAnalytics().sendEventAnalytics("options", "click_search_button");
                setupSearchView(item);
                break;

            case R.id.itemAbout:
                utils.getGoogleAnalytics().sendEventAnalytics("options", "click_contactandabout_button");
                Intent intent = new Intent(this, ContactAboutActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        searchItem = menu.findItem(R.id.action_search);
        liveItem = menu.findItem(R.id.itemLive);


        if (!localStorage.getString("belroto_user_id", "").equals("")) {
            if (!menuPictureSet) {
                Bitmap bmp = utils.getBitmapFromUrl(localStorage.getString("belroto_user_avatar", ""));
                if (bmp != null) bmp = Bitmap.createScaledBitmap(bmp, 60, 60, false);
                if (bmp != null) bmp = utils.getCircleBitmap(bmp);
                if (bmp != null) bmp = utils.drawCircle(bmp);
                if (bmp != null) {
                    menu.findItem(R.id.action_profile).setIcon(new BitmapDrawable(getResources(), bmp));
                    menuPictureSet = true;
                }
            }
        }

        searchView = (android.support.v7.widget.SearchView) searchItem.getActionView();
        setupSearchView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
        searchView.setSearchableInfo(info);

        this.menu = menu;
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        return (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            enableFullscreen();
            utils.getGoogleAnalytics().sendEventAnalytics("orientation", "fullscreen_by_orientation_change");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            disableFullscreen();
            utils.getGoogleAnalytics().sendEventAnalytics("orientation", "normal_screen_by_orientation_change");
        }
    }
}

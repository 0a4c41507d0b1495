/*
 * Runs the main screen: it hosts the video player in a draggable panel, the search box and its
 * result list, and the tab pager. It reacts to player callbacks such as preroll end or click,
 * hashtag taps, quartile progress, play/pause and share, and to search submits, permission results
 * and back presses. Much state is kept in static fields, so other classes reach the player,
 * current video, playlist and panel through this class. The flag prerollShown decides whether
 * progress events go to the ad's own tracking or to the channel event URL.
 */
package com.belroto.partnertaylankayaofficial.activities;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.VideoListAdapter;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.share.ShareHelper;
import com.belroto.partnertaylankayaofficial.utils.wall.WallUserInterface;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, NoktaVideoPlayer.Listener, Utils.Listener {
    /**
     * The video that startVideo resumes after an ad, that quartile events report, and that the
     * share actions send.
     */
    public static Item.Video currentVideo;
    public static NoktaVideoPlayer videoPlayer;
    public OkHttpClient client;
    public TweetComposer.Builder tweetBuilder;
    /**
     * Playback position restored by onRefreshDone, then reset to 0 so a later refresh starts from
     * the beginning unless it is set again.
     */
    public static long currentPlayingTime;
    public static ViewPager viewPager;
    public static LeaderboardFragment leaderboardFragment;
    public SearchView searchView;
    public ListView listSearchResults;
    public TextView txtSearchTitle, txtsearchError;
    public PagerSlidingTabStrip pagerSlidingTabStrip;
    public static RequestHelper requestHelper;
    public static DraggableView draggableView;
    /**
     * Back history held as four parallel lists; onBackPressed always removes the same index from
     * all four, so entry i of each list must describe the same step.
     */
    public ArrayList<Item.Video> backPressedVideoAL = new ArrayList<>();
    public ArrayList<Item.Playlist> backPressedPlaylistAL = new ArrayList<>();
    public ArrayList<Integer> backPressedPositionAL = new ArrayList<>();
    public ArrayList<Integer> backPressedStatusAL = new ArrayList<>();
    /**
     * Static flags shared with other classes; onBackPressed sets cameFromBack and onBackPressed,
     * and onRefreshDone clears onPause.
     */
    public static boolean cameFromBack = false, videoStarted = false, onPause = false, onBackPressed = false, draggableViewGone = true;
    public static TwitterAuthClient twitterAuthClient;
    /**
     * prerollShown is true while an ad overlays the player; completion, click, hashtag and share
     * clear it, and that sends quartile events to the video instead of the ad.
     */
    public boolean searchActive = false, wasPlayingOnPause = false, isFullScreen = false, isUserList = false, firstLaunch = true, prerollShown = false, adFound = false, isPlayerPaused = false;
    public static Item.Playlist currentPlaylist;
    public static RelativeLayout layoutLiveLoading;
    public RelativeLayout layoutWebViewBelowPlayer;
    public static int currentIndex;
    public static Timer prerollTimerCD;
    public WebView webViewBelowPlayer;
    /**
     * When its close field holds the literal text "null", the layout under the player is hidden
     * once the ad ends or is clicked.
     */
    public static ContentBranding contentBranding = null;
    public static Utils utils;

    @Override
    public boolean onQueryTextChange(String newText) {  //search
        // Returning false leaves default handling to SearchView; results are fetched only on
        // submit, not while typing.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {  //search
        // Drops focus from the search field before the results request starts.
        searchView.clearFocus();
        utils.getGoogleAnalytics().sendScreenAnalyticsRandom("search", query);
        requestHelper.fetchSearchedVideoDetails(query);
        return false;
    }

    /**
     * preroll yi izleyerek gecti.
     */
    @Override
    public void onPrerollCompleted() {
        // The flag is cleared before the UI work is posted, so a repeated completion callback does
        // nothing.
        if (prerollShown) {
            prerollShown = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer.getCurrentAd() != null) {
                        videoPlayer.getCurrentAd().sendComplete();
                    }
                    if (prerollTimerCD != null) {
                        prerollTimerCD.cancel();
                    }
                    // A postroll ending fires the next/complete event and clears adFound; a
                    // preroll ending pauses the ad and starts currentVideo.
                    if (videoPlayer.getCurrentAd().isPostroll) {
                        onNextandCompleteEvent(MainActivity.this);
                        adFound = false;
                    } else {
                        videoStarted = true;
                        videoPlayer.pause();
                        startVideo(MainActivity.this, currentVideo);
                    }
                    if (contentBranding != null && webViewBelowPlayer != null) {
                        if (contentBranding.close.equals("null")) {
                            layoutWebViewBelowPlayer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * prerole tiklandi
     */
    @Override
    public void onPrerollClicked() {
        // Stops the ad countdown and quartile timer, sends click tracking, opens the ad's
        // clickThrough in AdBrowserActivity, then moves on as if the ad had ended.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (prerollTimerCD != null) {
                    prerollTimerCD.cancel();
                }
                prerollShown = false;
                videoPlayer.cancelTimerQuartile();
                videoPlayer.pause();
                // Set to true so a later onRefreshDone restarts the content playing rather than
                // paused.
                wasPlayingOnPause = true;
                if (videoPlayer.getCurrentAd() != null) {
                    // Click tracking is sent only when the list exists and has at least one entry.
                    if (videoPlayer.getCurrentAd().clickTrackings != null && videoPlayer.getCurrentAd().clickTrackings.size() != 0) {
                        videoPlayer.getCurrentAd().sendClickTrackings();
                    }
                    if (videoPlayer.getCurrentAd().clickThrough != null) {
                        Intent intent = new Intent(MainActivity.this, AdBrowserActivity.class);
                        intent.putExtra("url", videoPlayer.getCurrentAd().clickThrough);
                        startActivity(intent);
                    }
                }
                // The content video is started or the postroll's next event fired even though the
                // ad browser is now in front.
                if (videoPlayer.getCurrentAd().isPostroll) {
                    onNextandCompleteEvent(MainActivity.this);
                    adFound = false;
                } else {
                    videoStarted = true;
                    startVideo(MainActivity.this, currentVideo);
                }
                if (contentBranding != null && webViewBelowPlayer != null) {
                    if (contentBranding.close.equals("null")) {
                        layoutWebViewBelowPlayer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * prerole bağlı twitter bilgi gönderir.
     */
    @Override
    public void onHashtagClicked() {
        // Hides the ad overlay if it is shown, pings the ad's hashtag_click URL, then opens a
        // tweet composer filled with the ad's hashtag.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (prerollShown) {
                            prerollShown = false;
                            wasPlayingOnPause = true;
                            videoPlayer.hidePrerollLayout();
                            videoPlayer.cancelTimerQuartile();
                        }
                    }
                });
                // The request is queued on OkHttp's own threads; a failure is ignored and a reply
                // is used only to close its body, which releases the connection.
                Request request = new Request.Builder()
                        .url(videoPlayer.getCurrentAd().hashtag_click)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.body().close();
                    }
                });
                tweetBuilder = new TweetComposer.Builder(MainActivity.this).text(videoPlayer.getCurrentAd().hashtag);
                tweetBuilder.show();
            }
        });
    }

    @Override
    public void onLiveClicked() {//live geldiyse
    }

    @Override
    public void onFirstQuartile() {
        // Ad tracking is used only while an ad exists and is still marked as shown; otherwise an
        // event URL built from channel_id, the event name, currentVideo and the application's
        // events is sent with SingleRequestClient.
        if (videoPlayer.getCurrentAd() != null && prerollShown) {
            videoPlayer.getCurrentAd().sendFirstQuartile();
        } else {
            new SingleRequestClient(this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "firstQuartile", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
        }
    }

    @Override
    public void onMidpoint() {
        // Same split as onFirstQuartile, with the event name "midPoint".
        if (videoPlayer.getCurrentAd() != null && prerollShown) {
            videoPlayer.getCurrentAd().sendMidpoint();
        } else {
            new SingleRequestClient(this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "midPoint", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
        }
    }

    @Override
    public void onThirdQuartile() {
        // Same split as onFirstQuartile, with the event name "thirdQuartile".
        if (videoPlayer.getCurrentAd() != null && prerollShown) {
            videoPlayer.getCurrentAd().sendThirdQuartile();
        } else {
            new SingleRequestClient(this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "thirdQuartile", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
        }
    }

    @Override
    public void onPlayClicked() {
        isPlayerPaused = false;
        // The screen stays on while playing; onPauseClicked clears the flag again, and the
        // analytics label depends on fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen) {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "play_button_fullscreen");
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "play_button_normal");
        }
    }

    @Override
    public void onPauseClicked() {
        isPlayerPaused = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen) {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "pause_button_fullscreen");
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "pause_button_normal");
        }
    }

    @Override
    public void onShareClicked() {
        // Clearing the flag sends later quartile events to the video, not the ad.
        prerollShown = false;
        ShareHelper.show(this, currentVideo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 15 repeats the photo action and 30 the video action once granted; other codes and
        // an empty result, as after a cancelled dialog, do nothing.
        switch (requestCode) {
            case 15: // photo permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new WallUserInterface(MainActivity.twitterAuthClient).onClickPhoto(this, requestHelper);
                }
                break;
            case 30: // video permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new WallUserInterface(MainActivity.twitterAuthClient).onClickVideo(this, requestHelper);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtnShareFeatured:
                if (videoPlayer != null) {
                    // While the current ad has a non-zero blocking value, the featured share
                    // button does nothing.
                    if (videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().blocking != 0) {
                        break;
                    }
                }
                prerollShown = false;
                ShareHelper.showTargeted(this, currentVideo, "", ShareHelper.Type.TARGETED);
                break;
            case R.id.imgbtnShare:
                if (videoPlayer != null) {
                    // With an ad present, share runs only when blocking is 0 and the case ends
                    // there; the lines after it run only when there is no player or no ad.
                    if (videoPlayer.getCurrentAd() != null) {
                        if (videoPlayer.getCurrentAd().blocking == 0) {
                            prerollShown = false;
                            ShareHelper.show(this, currentVideo);
                        }
                        break;
                    }
                }
                prerollShown = false;
                ShareHelper.show(this, currentVideo);
                break;
        }
    }

    @Override
    public void onRefreshDone() {
        // Hides the loading layout and, unless an ad is showing, restarts currentVideo at the
        // saved position, left paused or playing according to wasPlayingOnPause.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutLiveLoading.setVisibility(View.GONE);
                onPause = false;
                if (videoPlayer != null && currentVideo != null && !prerollShown) {
                    if (!wasPlayingOnPause) {
                        startVideo(MainActivity.this, currentVideo);
                        videoPlayer.seekTo(currentPlayingTime);
                        currentPlayingTime = 0;
                        videoPlayer.pause();
                        isPlayerPaused = true;
                    } else {
                        startVideo(MainActivity.this, currentVideo);
                        videoPlayer.seekTo(currentPlayingTime);
                        currentPlayingTime = 0;
                        wasPlayingOnPause = false;
                        isPlayerPaused = false;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (videoPlayer != null) {
            // A blocking ad turns off the back key.
            if (videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().blocking != 0) {
                return;
            }
        }
        cameFromBack = true;
        videoPlayer.hideControlsHard();
        boolean showingLive = false;
        if (leaderboardFragment != null) {
            showingLive = leaderboardFragment.getVisibility();
        }
        // Two chains run on every press: this one handles search and leaving the screen, and the
        // one below handles the panel, fullscreen and history, so one press can act in both. Here:
        // search open with no history minimizes a maximized panel, or else leaves the screen.
        if (searchActive && backPressedVideoAL.size() <= 0) {  //search açıksa geri gelince search kapansın
            if (!draggableViewGone && draggableView.isMaximized()) {
                draggableView.minimize();
                if (videoPlayer != null) {
                    videoPlayer.hideControlsHard();
                }
            } else {
                onBackPressed = true;
                firstLaunch = true;
                super.onBackPressed();
            }
        } else if (searchActive && (draggableViewGone || !draggableView.isMaximized())) {   //search active ise geri gelirsek search kapanmalı
            searchActive = false;
            pagerSlidingTabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            listSearchResults.setVisibility(View.GONE);
            listSearchResults.setAdapter(new VideoListAdapter(this, new ArrayList<Item.Video>(), false, utils));
            txtsearchError.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (!draggableView.isMaximized() && !searchActive) {
            if (videoPlayer != null) {
                videoPlayer.pause();
                videoPlayer.hideControlsHard();
                videoPlayer.stop();
            }
            onBackPressed = true;
            firstLaunch = true;
            super.onBackPressed();
        }

        // A maximized, visible, non-fullscreen panel with at most one history entry is minimized.
        if (draggableView.isMaximized() && backPressedVideoAL.size() <= 1 && !isFullScreen && draggableView.getVisibility() == View.VISIBLE) {  //maximize ise minimize et
            draggableView.minimize();
        } else if (isFullScreen) {   //fullscreen ise geri gelmemeli
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait is forced to leave fullscreen, and after 1500 ms orientation returns to the
            // sensor so rotating works again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1500);
            disableFullscreen();
        } else if (backPressedPlaylistAL.size() == 2 && draggableView.isMaximized() && !isFullScreen) {  //daha 2 tane video icin back basildi ise
            final Item.Video video = backPressedVideoAL.get(0);
            // Called on the main thread, runOnUiThread runs this at once, so entry 0 is read
            // before the removals below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestHelper.fetchVideoDetails(video);
                    isUserList = true;
                    currentPlaylist = backPressedPlaylistAL.get(0);
                    currentIndex = backPressedPositionAL.get(0);
                }
            });
            backPressedPlaylistAL.remove(1);
            backPressedStatusAL.remove(1);
            backPressedVideoAL.remove(1);
            backPressedPositionAL.remove(1);
        } else if (backPressedVideoAL.size() > 2 && draggableView.isMaximized() && !isFullScreen) {  //backPressedVideoAL daha onceki videoyu listeden atmak gerekli.
            // With more than two entries the second-to-last is the previous video: with four
            // entries, entry 2 is loaded and entry 3 removed, leaving three; the Runnable runs
            // before the removals, so the size()-2 indices still point at entry 2.
            final Item.Video video = backPressedVideoAL.get(backPressedVideoAL.size() - 2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestHelper.fetchVideoDetails(video);
                    isUserList = true;
                    currentPlaylist = backPressedPlaylistAL.get(backPressedPlaylistAL.size() - 2);
                    currentIndex = backPressedPositionAL.get(backPressedPositionAL.size() - 2);
                }
            });
            backPressedPlaylistAL.remove(backPressedPlaylistAL.size() - 1);
            backPressedStatusAL.remove(backPressedStatusAL.size() - 1);
            backPressedVideoAL.remove(backPressedVideoAL.size() - 1);
            backPressedPositionAL.remove(backPressedPositionAL.size() - 1);
        } else if (showingLive && leaderboardFragment != null) {
            leaderboardFragment.changeTimelineView();
        } else {
            // In all other cases the player is stopped and the screen left; the onBackPressed flag
            // is set only when search is not active.
            if (!searchActive) {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.hideControlsHard();
                    videoPlayer.stop();
                }
                onBackPressed = true;
            } else {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.hideControlsHard();
                    videoPlayer.stop();
                }
            }
            firstLaunch = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}

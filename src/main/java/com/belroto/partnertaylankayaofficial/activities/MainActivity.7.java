/*
 * Drives the video screen's player lifecycle by reacting to callbacks from the NoktaVideoPlayer
 * listener: starting and completing content, errors, skip, minimize, fullscreen and HD toggles.
 * Much of the player, ad and tracking state is held in public static fields, so other classes can
 * read or replace it between callbacks. A content start depends on videoStarted being set first;
 * onVideoStarted then sends the start tracking exactly once and clears it. Ads move through
 * currentVideoAd and the player's current ad, with timers driving the on-screen countdowns.
 * Completion either plays a stored postroll or hands off to onNextandCompleteEvent.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnertaylankayaofficial.utils.ima.VideoPlayerController;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.rating.RatingPopupUserInterface;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,
        NoktaVideoPlayer.Listener , Utils.Listener {


    /**
     * Static fields are shared by every instance and by outside code, so a new activity instance
     * inherits whatever values the last one left here.
     */
    public static WebView adWebView;
    /**
     * Timer for the skip-button countdown; it is cancelled before each new one is created so that
     * only one ticks at a time.
     */
    public static Timer prerollTimerCD;
    public static ViewGroup imaAdUIContainer;
    /**
     * Timer that refreshes the ad's remaining-time text every 250 ms while a preroll is shown.
     */
    public static Timer prerollTimerAdCD;
    public static VideoPlayerController imaVideoPlayerController;
    public static RequestHelper requestHelper;
    public static Preroll currentVideoAd;
    public static Item.Video currentVideo;

    public static boolean anyKindOfPreroll = false;
    public static boolean isLogin = false;
    public static NoktaVideoPlayer videoPlayer;
    public static Utils utils;
    /**
     * Set by callers before content starts; onVideoStarted treats it as a one-shot trigger for
     * start tracking and then clears it.
     */
    public static boolean videoStarted = false;
    /**
     * True between a handled start and a handled completion, so onVideoCompleted runs its work
     * only once per video.
     */
    public static boolean videoPlaying = false;
    public static boolean statusHighDefinition = false;
    public static LocalStorage localStorage;
    public static DraggableView draggableView;
    public static ContentBranding contentBranding;

    public RelativeLayout layoutWebViewBelowPlayer;

    public Typeface tfMedium;
    public Typeface tfRegular;

    public boolean forcedFullScreen = false;
    public boolean wasPlayingOnPause = false;
    public boolean errorRequestSent = false;
    public boolean isFullScreen = false;
    public boolean secondOrientation = false;

    public boolean ratingShow = false;
    /**
     * Threshold of watched videos before the rating popup is shown; compared against
     * ratingPopupVideo.
     */
    public int CDratingPopupVideo;
    public boolean prerollShown = false;
    /**
     * start and end are wall-clock milliseconds around an ad showing; total is their difference,
     * computed when the ad is skipped.
     */
    public long start;
    public long end;
    public long total;

    public OrientationEventListener orientationListener;

    /**
     * skipAdCount (seconds) and skipAdFullTime (milliseconds) count down together and are reset to
     * 5 and 5000 when a countdown ends.
     */
    public int skipAdCount = 5;
    public long skipAdFullTime = 5000;

    public Interstitial interstitial;

    public boolean isPlayerPaused = false;
    public boolean isInterstitialVideo = false;
    public WebView webViewBelowPlayer;

    /**
     * When non-null at content completion, this ad is played instead of moving on to the next
     * video.
     */
    public Preroll postroll;
    public boolean adFound = false;

    public boolean prerollStarted = false;

    /**
     * Running count of videos started in this session toward the rating threshold; saved to local
     * storage on every content start.
     */
    public int ratingPopupVideo = 0;

    @Override
    public void onVideoStarted(long currentPosition, final int duration) {
        // Keeps the screen awake during playback; the flag is cleared again on completion and when
        // next is pressed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // An interstitial is handled once per flagged video: if no ad is loaded yet one is
        // requested, otherwise playback pauses and the loaded ad is shown.
        if (isInterstitialVideo) {
            if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdGoogleInterstitialLoader.requestAndLoad(MainActivity.this, interstitial);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        videoPlayer.pause();
                        wasPlayingOnPause = true;
                        prerollShown = false;

                        try {
                            // isLogin suppresses exactly one interstitial and is cleared as it is
                            // used.
                            if (isLogin) {
                                isLogin = false;
                            } else {
                                AdGoogleInterstitialLoader.show(MainActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            isInterstitialVideo = false;
        }
        // Picks between the ad overlay container and the normal player controls, depending on
        // whether an IMA ad is playing.
        if (!videoPlayer.isImaAd()) {
            videoPlayer.setVideoControls();
            videoPlayer.hideLoading();
            videoPlayer.setVisibility(View.VISIBLE);
            imaAdUIContainer.setVisibility(View.GONE);
        } else {
            imaAdUIContainer.setVisibility(View.VISIBLE);
            videoPlayer.play();
        }
        // The block below runs only on the first start after videoStarted was set, so seeks or
        // resumes do not resend tracking.
        if (videoStarted) {

            anyKindOfPreroll = false;
            videoStarted = false;
            videoPlaying = true;

            // For an ad, the player's own controls are hidden and the ad controller is started;
            // content tracking is skipped.
            if (videoPlayer.isImaAd()) {
                videoPlayer.hideControlsHard();
                videoPlayer.setVideoControlsEmpty();
                if (imaVideoPlayerController != null) {
                    imaVideoPlayerController.start();
                }
            } else {
                utils.getNstat().EventsSet("starttime", currentVideo, currentPosition);
                try {
                    new SingleRequestClient(MainActivity.this).execute(utils.getComScore().comScoreUrl(currentVideo.videoObjectsString.get("title")));
                } catch (IOException e) {
                    // The exception is passed to ACRA only when the crash-reporting setting is
                    // exactly "all"; otherwise it is dropped.
                    if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                        if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                            ACRA.getErrorReporter().handleException(e);
                        }
                    }
                }
                utils.getGemius().sendGemiusSecondTrack();
                new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "start", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                utils.getGoogleAnalytics().sendEventAnalytics("player", "player_success/video_" + currentVideo.videoObjectsString.get("id"));
                // The extra watch event is sent only when a user id is stored, meaning a logged-in
                // user.
                if (!localStorage.getString("belroto_user_id", "").equals("")) {
                    new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbWatch", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                }
                videoPlayer.setPrerollEnded();

                // Example with CDratingPopupVideo = 3: the first and second videos only save the
                // count, while the third saves it, updates the stored tmp value and shows the
                // popup once.
                if (ratingShow) {
                    Integer tempVsyt;
                    ratingPopupVideo++;

                    if (CDratingPopupVideo > ratingPopupVideo) {
                        localStorage.save("settings.rating.video", "" + ratingPopupVideo);
                    } else {
                        localStorage.save("settings.rating.video", "" + ratingPopupVideo);

                        // The stored tmp value is parsed as an integer, then incremented unless
                        // the session setting is "1", in which case it is set to "-1".
                        tempVsyt = Integer.parseInt(localStorage.getString("settings.rating.tmp", ""));

                        if (!localStorage.getString("settings.rating.session", "100000").equals("1")) {
                            tempVsyt++;
                            localStorage.save("settings.rating.tmp", tempVsyt.toString());
                        } else {
                            localStorage.save("settings.rating.tmp", "-1");
                        }

                        RatingPopupUserInterface.show(MainActivity.this, videoPlayer, tfMedium, tfRegular);

                        // Clearing the flag stops the popup from showing again for later videos in
                        // this activity.
                        ratingShow = false;
                    }
                }

                // Controls are shown briefly at start and auto-hidden after one second, provided
                // the panel is still maximized at that moment.
                if (draggableView.isMaximized()) {
                    videoPlayer.showControlsHard();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (draggableView.isMaximized()) {
                                if (videoPlayer.areContolsVisible()) {
                                    videoPlayer.hideControls();
                                }
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onVideoCompleted() {
        // Guards against duplicate completion callbacks; onNextVideoPressed also clears this flag,
        // so a skip-to-next does not also run completion.
        if (videoPlaying) {
            videoPlaying = false;
            // When an IMA ad finishes, control goes to the ad controller, which decides what plays
            // next.
            if (videoPlayer != null && videoPlayer.isImaAd()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imaVideoPlayerController != null) {
                            imaVideoPlayerController.complete();
                        }
                    }
                });
            } else {
                if (videoPlayer != null) {
                    // streamtime is reported in whole seconds; for example, a position of 125400
                    // ms becomes "125".
                    currentVideo.paramsObject.put("streamtime", "" + videoPlayer.getCurrentPosition() / 1000);
                } else {
                    try {
                        // If the player reference was lost, it is looked up again from the layout
                        // and the stream time is reported as zero.
                        videoPlayer = (NoktaVideoPlayer) findViewById(R.id.videoPlayer);
                        currentVideo.paramsObject.put("streamtime", "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "complete", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                if (postroll != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A postroll of IMA type gets a fresh controller; the old one's
                            // loggers are removed first so that two controllers do not both
                            // report.
                            adFound = true;
                            if (postroll.isImaAd) {
                                if (imaVideoPlayerController != null) {
                                    imaVideoPlayerController.removeLoggers();
                                }
                                imaVideoPlayerController = null;
                                imaVideoPlayerController = new VideoPlayerController(MainActivity.this, videoPlayer, imaAdUIContainer, requestHelper, true);
                                currentVideoAd = postroll;
                                imaVideoPlayerController.setCurrentVideoAd(postroll);
                                imaVideoPlayerController.setmDefaultAdTagUrl(postroll.imaString);
                                imaVideoPlayerController.play();
                                // Clearing isImaAd on the stored postroll means a later completion
                                // would take the non-IMA branch for the same object.
                                currentVideoAd.isImaAd = false;
                            } else {
                                // A non-IMA postroll is played through the player's own preroll
                                // UI, and its impression and creative-view pings are sent before
                                // it is shown.
                                start = Calendar.getInstance().getTimeInMillis();

                                currentVideo.paramsObject.put("type", "preroll");
                                new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adStart", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                                postroll.sendImpression();
                                postroll.sendCreativeView();

                                currentVideoAd = postroll;
                                videoPlayer.setCurrentAd(currentVideoAd);
                                videoPlayer.pause();
                                videoPlayer.seekTo(0);
                                videoPlayer.showPreroll(postroll, postroll.mediaFile);
                                // prerollStarted lets the next onPrerollStarted callback set up
                                // the ad overlay and timers.
                                prerollShown = true;
                                prerollStarted = true;
                            }
                        }
                    });
                } else {
                    onNextandCompleteEvent(MainActivity.this);
                }
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayer.hideControlsHard();
    }

    @Override
    public void onVideoError() {
        // A failing IMA ad is abandoned: the ad flag is dropped, the player is rewound, and
        // control moves on to the next step.
        if (videoPlayer.isImaAd()) {
            videoPlayer.setImaAd(false);
            videoPlayer.pause();
            videoPlayer.seekTo(0);
            onNextandCompleteEvent(MainActivity.this);
        } else {
            // Content errors are reported with an event code chosen by the stream method, one for
            // "dash" and another for everything else.
            if (currentVideo != null && currentVideo.videoObjectsString.get("method") != null && !errorRequestSent) {
                if (currentVideo.videoObjectsString.get("method").equals("dash")) {
                    new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "V_110", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                } else {
                    new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "V_102", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));
                }
                errorRequestSent = false;
            }
        }
    }

    @Override
    public void onNextVideoPressed() {
        // Clearing videoPlaying keeps the completion handler from also running for the video being
        // left.
        if (videoPlaying) {
            videoPlaying = false;
        }
        if (isFullScreen) {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "next_button_fullscreen");
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "next_button_normal");
        }
        videoPlayer.pause();
        videoPlayer.setVideoControlsEmpty();
        onNextandCompleteEvent(MainActivity.this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onExitEnterFullscreen() {
        // Leaving fullscreen first forces portrait and then returns to sensor orientation after
        // 1.5 s, so the screen leaves landscape even if the device is still held sideways.
        if (isFullScreen) {
            forcedFullScreen = false;
            secondOrientation = false;
            disableFullscreen();
            utils.getGoogleAnalytics().sendEventAnalytics("player", "fullscreen_off_click");
            videoPlayer.hideControlsHard();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1500);

        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "fullscreen_on_click");
            // Entering fullscreen only requests landscape and enables the orientation listener;
            // the fullscreen state is expected to be set elsewhere in response.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationListener.enable();
        }
    }

    @Override
    public void onClickHD() {
        videoPlayer.hideControlsHard();
        // Toggles the static HD flag and tells the player, and logs an analytics label that
        // reflects both the new state and whether fullscreen is on.
        if (!statusHighDefinition) {
            statusHighDefinition = true;
            videoPlayer.setHighDefinitionPlayback(true);
            if (isFullScreen) {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_on_fullscreen");
            } else {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_on_normal");
            }
        } else {
            statusHighDefinition = false;
            videoPlayer.setHighDefinitionPlayback(false);
            if (isFullScreen) {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_off_fullscreen");
            } else {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_off_normal");
            }
        }
    }

    @Override
    public void onPlayerFailed() {
        // Only IMA ad failures are forwarded to the ad controller; content failures are ignored
        // here.
        if (videoPlayer != null && imaVideoPlayerController != null) {
            if (videoPlayer.isImaAd()) {
                imaVideoPlayerController.error();
            }
        }
    }

    @Override
    public void onMinimizeClicked() {
        utils.getGoogleAnalytics().sendEventAnalytics("panel", "minimized_by_player_button");
        videoPlayer.hideControlsHard();
        // The pause and resume around minimizing resume playback 500 ms later, unless the user had
        // explicitly paused in the meantime.
        videoPlayer.pause();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPlayerPaused) {
                    if (videoPlayer != null) {
                        videoPlayer.play();
                    }
                }
            }
        }, 500);
        draggableView.minimize();
    }

    @Override
    public void onSkipAdPressed(final int skipTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPlayer.hideControlsHard();

                // Stops the skip countdown so that it does not keep changing the label after the
                // skip.
                if (prerollTimerCD != null) {
                    prerollTimerCD.cancel();
                }

                prerollShown = false;

                currentVideo.paramsObject.put("type", "preroll");

                end = Calendar.getInstance().getTimeInMillis();
                total = end - start;
                // Skip time is sent in whole seconds using integer division; for example, 4700 ms
                // becomes "4".
                currentVideo.paramsObject.put("skiptime", "" + skipTime / 1000);
                new SingleRequestClient(MainActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adSkipClick", currentVideo, ((PartnerApplication) getApplicationContext()).getEvents()));

                // Skipping a postroll finishes the video and moves on, while skipping a preroll
                // sets videoStarted and starts the content, so its start tracking fires.
                if (videoPlayer.getCurrentAd().isPostroll) {
                    onNextandCompleteEvent(MainActivity.this);
                    adFound = false;
                } else {
                    videoStarted = true;
                    videoPlayer.cancelTimerQuartile();
                    videoPlayer.pause();
                    startVideo(MainActivity.this, currentVideo);
                }

                videoPlayer.hideControlsHard();

                if (contentBranding != null) {
                    if (webViewBelowPlayer != null) {
                        // The branding layout is hidden only when the branding's close value is
                        // the literal string "null".
                        if (contentBranding.close.equals("null")) {
                            layoutWebViewBelowPlayer.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onPrerollStarted(long duration) {
        runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                // Setup runs only after a show sets prerollStarted, and the flag is cleared at the
                // end, so repeated callbacks for the same ad do nothing.
                if (prerollStarted) {
                    if (videoPlayer != null) {
                        if (null != videoPlayer.getCurrentAd()) {
                            // An iframe resource, when present, is loaded into the shared ad web
                            // view before the ad's start ping is sent.
                            if (!videoPlayer.getCurrentAd().iFrameResourceExtensions.equals("")) {
                                utils.getAdWebViewLoader().loadWebView(MainActivity.this, adWebView, videoPlayer.getCurrentAd().iFrameResourceExtensions, "#EEEEEE");
                            }
                            videoPlayer.getCurrentAd().sendStart();
                        }
                    }

                    // The preroll overlay is kept hidden while the panel is minimized.
                    if (draggableView.isMinimized()) {
                        videoPlayer.hidePrerollLayout();
                    } else {
                        videoPlayer.showPrerollLayout();
                    }

                    prerollTimerAdCD = new Timer();

                    // Sponsorship ads get no remaining-time countdown; for others, the text
                    // refreshes every 250 ms until the player has no current ad.
                    if (videoPlayer.getCurrentAd().sponsorship == null) {
                        prerollTimerAdCD.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoPlayer.getCurrentAd() != null) {
                                            videoPlayer.setAdTextCountdown(videoPlayer.getCurrentAd().miliDuration);
                                        } else {
                                            prerollTimerAdCD.cancel();
                                        }
                                    }
                                });
                            }
                        }, 0, 250);
                    } else {
                        videoPlayer.hideCountdownPreroll();
                    }

                    if (videoPlayer.getCurrentAd() != null) {
                        if (!videoPlayer.getCurrentAd().hashtag.equals("")) {
                            videoPlayer.showHashtag(videoPlayer.getCurrentAd().hashtag_text);
                        }
                        // A null skipOffset means the ad cannot be skipped and the countdown is
                        // hidden; an empty offset uses the default 5-second countdown, and a
                        // number replaces it.
                        if (videoPlayer.getCurrentAd().skipOffset != null) {
                            if (videoPlayer.getCurrentAd().skipOffset.equals("")) {
                                if (prerollTimerCD != null) {
                                    prerollTimerCD.cancel();
                                }
                                prerollTimerCD = new Timer();

                                prerollTimerCD.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each one-second tick subtracts a second; because
                                                // the first tick runs at once, a 5 s countdown shows
                                                // 4, 3, 2, 1, 0 and then the skip label on the sixth
                                                // tick.
                                                if (skipAdFullTime != 0) {
                                                    skipAdFullTime = skipAdFullTime - 1000;
                                                    skipAdCount = skipAdCount - 1;

                                                    videoPlayer.setPrerollText(skipAdCount + " saniye sonra\nreklamı geçebilirsiniz");
                                                } else {
                                                    // The counters are reset to their defaults here so
                                                    // that the next ad starts from 5 seconds unless its
                                                    // own offset overrides them.
                                                    skipAdFullTime = 5000;
                                                    skipAdCount = 5;

                                                    videoPlayer.setPrerollText("Reklamı Geç");
                                                    if (prerollTimerCD != null) {
                                                        prerollTimerCD.cancel();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);
                            } else if (videoPlayer.getCurrentAd().skipOffset != null) {
                                // Example with skipOffset "3": the counters start at 3 and 3000,
                                // the ticks show 2, 1, 0, the fourth tick shows the skip label,
                                // and the timer is cancelled.
                                int seconds = Integer.parseInt(videoPlayer.getCurrentAd().skipOffset);
                                skipAdCount = seconds;
                                skipAdFullTime = seconds * 1000;

                                if (prerollTimerCD != null) {
                                    prerollTimerCD.cancel();
                                }
                                prerollTimerCD = new Timer();

                                prerollTimerCD.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (skipAdFullTime != 0) {
                                                    skipAdFullTime = skipAdFullTime - 1000;
                                                    skipAdCount = skipAdCount - 1;

                                                    videoPlayer.setPrerollText(skipAdCount + " saniye sonra\nreklamı geçebilirsiniz");
                                                } else {
                                                    skipAdFullTime = 5000;
                                                    skipAdCount = 5;

                                                    videoPlayer.setPrerollText("Reklamı Geç");
                                                    if (prerollTimerCD != null) {
                                                        prerollTimerCD.cancel();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);
                            }
                        } else {
                            videoPlayer.hideCountdownPreroll();
                        }

                        try {
                            // Non-sponsorship ads show a progress bar sized to the ad duration; a
                            // ClassCastException here goes to ACRA only when the crash-reporting
                            // setting is "all".
                            if (videoPlayer.getCurrentAd().sponsorship == null) {
                                videoPlayer.showValueBarPreroll(videoPlayer.getCurrentAd().miliDuration);
                            } else {
                                videoPlayer.hideValueBarPreroll();
                            }
                        } catch (ClassCastException ex) {
                            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                    ACRA.getErrorReporter().handleException(ex);
                                }
                            }
                        }
                    }

                    prerollStarted = false;
                }
            }
        });
    }

}

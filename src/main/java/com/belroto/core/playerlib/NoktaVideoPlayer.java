/*
 * A FrameLayout-based video view that wraps a CustomExoPlayer with its surface, on-screen
 * controls, a preroll ad overlay and a timed sponsorship logo. Callers inflate the layout with
 * initializePlayer and bind the child views with initializeCustomPlayer. Playback then starts
 * through setVideo, setPrerollVideo, setLiveVideo or showPreroll: each sets contentUri and
 * contentType and calls preparePlayer, which picks a DASH, HLS or extractor renderer builder. The
 * player reports back through onStateChanged, which drives loading visibility, startup timing,
 * quartile timers and the Listener callbacks that hand clicks, completion and failures to the
 * host. Shared flags such as prerollView, prerollEnded, isImaAd, hdcase and isDragging decide
 * which branch each callback takes.
 */
package com.belroto.core.playerlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.util.Util;
import com.belroto.core.R;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.exolib.CustomExoPlayer;
import com.belroto.core.playerlib.exolib.DashRendererBuilder;
import com.belroto.core.playerlib.exolib.EventLogger;
import com.belroto.core.playerlib.exolib.ExtractorRendererBuilder;
import com.belroto.core.playerlib.exolib.HlsRendererBuilder;
import com.belroto.core.playerlib.exolib.WidevineTestMediaDrmCallback;
import com.belroto.core.valuebarlib.ValueBar;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;

public class NoktaVideoPlayer extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener
        , AudioCapabilitiesReceiver.Listener, CustomExoPlayer.Id3MetadataListener, CustomExoPlayer.Listener, EventLogger.Listener {


    /**
     * The player to be used to play the video.
     */
    CustomExoPlayer videoPlayer;

    /**
     * Frame layout that keeps the aspect ratio of the video.
     */
    private AspectRatioFrameLayout videoFrame;
    /**
     * Last capabilities seen by onAudioCapabilitiesChanged. It starts as null, so the first report
     * always counts as a change and triggers preparePlayer.
     */
    private AudioCapabilities audioCapabilities;

    /**
     * The dash renderer builder.
     */
    DashRendererBuilder dashRendererBuilder;

    /**
     * The hls renderer builder.
     */
    HlsRendererBuilder hlsRendererBuilder;

    /**
     * The extractor renderer builder.
     */
    ExtractorRendererBuilder extractorRendererBuilder;

    /**
     * The timers that delay and hide the sponsorship logo.
     */
    CountDownTimer durationLogoTimer;
    /**
     * startLogoTimer waits out the logo's start delay. Its onFinish creates and starts
     * durationLogoTimer, which hides the logo again; hideImgSponsorship cancels both.
     */
    CountDownTimer startLogoTimer;

    /**
     * The layout that will contain the whole player gui.
     */
    FrameLayout frameLayoutPlayer;

    /**
     * The HD and play buttons.
     */
    ImageView imgPlayerHD,imgPlay;

    /**
     * The pause button.
     */
    ImageView  imgPause;

    /**
     * The next button.
     */
    ImageView imgNext;

    /**
     * Seekbar for the player.
     */
    SeekBar seekBar;

    /**
     * Current time of the media.
     */
    TextView txtCurrentTime;

    /**
     * Total time of the media.
     */
    TextView txtVideoLength;

    /**
     * The button for the video minimization.
     */
    ImageView imgMinimizeBtn;

    /**
     * The relative layout that includes buttons and relative layout.
     */
    RelativeLayout playerButtonsRel;

    /**
     * The relative layout that includes seekbar, start and end times.
     */
    RelativeLayout bottomControls;

    /**
     * The animation to be used on the player controls while showing them.
     */
    Animation in;

    /**
     * The animation to be used on the player controls while hiding them.
     */
    Animation out;

    /**
     * The animation to be used on sponsorship icon while showing it.
     */
    public static Animation inSponsorship;


    /**
     * The FullScreenLogo object to be used as sponsorship.
     */
    FullScreenLogo fullScreenLogo;

    /**
     * The animation to be used on sponsorship icon while hiding it.
     */
    public static Animation outSponsorship;

    /**
     * Boolean value for controls of player.
     */
    boolean controlsVisible;

    /**
     * Boolean value for enable advertisement video.
     */
    boolean prerollView;

    /**
     * Boolean value if preroll video is buffering.
     */
    boolean prerollBuffer;

    /**
     * Boolean value if preroll video is ended.
     */
    boolean prerollEnded;


    /**
     * Source type for the next preparePlayer call. It stays -1 until a source is set.
     * getRendererBuilder sends -1, like TYPE_OTHER, to the extractor builder, and
     * getTypeOfContentType returns false for it.
     */
    int contentType = -1;

    /**
     * Only compared against contentType. TYPE_DASH and TYPE_HLS select their own builders, and
     * every other value falls to the extractor builder in getRendererBuilder.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Replaced in initializeCustomPlayer after the previous instance is cancelled, and cancelled
     * again by release.
     */
    Timer timer;

    /**
     * Relative layout to hold advertisement skip button.
     */
    RelativeLayout btnSkipAd;

    /**
     * Layout params of the player buttons layout.
     */
    RelativeLayout.LayoutParams relativeParams;

    /**
     * Event listener for the player to be used.
     */
    Listener listener;

    /**
     * The text of the skip advertisement button.
     */
    TextView txtSkipAd;

    /**
     * The progressbar to be used on player.
     */
    ProgressBar progressBar;

    /**
     * Web view that loads the sponsorship view url.
     */
    WebView adWebView;

    /**
     * The image view to change player to portrait and landscpes.
     */
    ImageView imgbtnExitFullscreen;

    /**
     * The current video variable that holds current video information on it.
     */
     Item.Video currentVideo;

    /**
     * To understand currently we changed video url of HD.
     */
    boolean hdcase=false;

    /**
     * ValueBar for countdown of the advertisements.
     */
    ValueBar valueBarPreroll;

    /**
     * Flags for seekbar touch, dragging and video start.
     */
    boolean seekbarTouched=false,isDragging=false,videoStarted=false;

    /**
     * Counter for change player content.
     */
    int changed,state = 0;

    /**
     * The time when player started and ended.
     */
    long start,end,total;

    /**
     * Text view for the count down of advertisement.
     */
    TextView txtPrerollTimer;

    /**
     * Additional button for the video minimization.
     */
    ImageView imgShareBtn;

    /**
     * Context view for the video player.
     */
    Context context;

    /**
     * Surface view for the player.
     */
    SurfaceView surfaceView;

    /**
     * The sponsorship logo image.
     */
    ImageView imgBelroto;

    /**
     * Frame layout to hold pre-roll video.
     */
    FrameLayout frameLayoutPreroll;

    /**
     * Handler for update the current controls.
     */
    Handler handler;

    /**
     * Content Id to be played.
     */
    String contentId = "BelrotoAndroidPlayer";


    /**
     * When true, play and pause leave the button icons alone, STATE_READY only reports startup
     * time and clears the tap listener, and showImgSponsorship does nothing.
     */
    boolean isImaAd = false;

    /**
     * The url for live video to be played.
     */
    String liveUrl;

    /**
     * Rebuilt on every getRendererBuilder call and passed to whichever renderer builder is
     * created.
     */
    String userAgent;

    /**
     * Hashtag text view.
     */
    TextView txtHashtag;

    /**
     * Hashtag layout.
     */
    RelativeLayout layoutHashtag;

    /**
     * The loading layout to be used on top of player.
     */
    FrameLayout layoutLoading;

    /**
     * The current Ad variable that holds current Ad information on it.
     */
    public Preroll currentAd;

    /**
     * One-shot flags, so each quartile callback fires at most once per tracking run. They are
     * reset by cancelTimerQuartile, showPreroll, setVideo and setPrerollVideo.
     */
    boolean firstSent, secondSent,thirdSent;

    /**
     * playerstate gates the startup timestamp: STATE_PREPARING records start only while it is 0,
     * then increments it. STATE_READY for started non-HLS content sets it back to 0, so the next
     * prepare is timed again.
     */
    int count,playerstate = 0;

    /**
     * Self-rescheduling refresh of the elapsed-time label and seek bar, started by
     * showControlsSegmented and onStopTrackingTouch and stopped by hideControls, hideControlsHard
     * and release.
     */
    private Runnable currentTimeUpdater = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {

            // The repost sits inside this check, so the loop ends on its own once a drag starts or
            // the player is released. onStopTrackingTouch posts it again after the drag.
            if (!isDragging && videoPlayer != null) {
                long currentTime = videoPlayer.getCurrentPosition();
                // Millisecond position split into clock fields. For 3725000 ms: 3725 s gives 5
                // seconds, 62 minutes modulo 60 gives 2, and 1 hour, so the label reads
                // "01:02:05". Hours wrap at 24.
                int seconds = (int) (currentTime / 1000) % 60;
                int minutes = (int) ((currentTime / (1000 * 60)) % 60);
                int hours = (int) ((currentTime / (1000 * 60 * 60)) % 24);

                try {

                    // The hours field is shown only when non-zero; 125000 ms gives "02:05".
                    if (hours > 0) {
                        txtCurrentTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    } else {
                        txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
                    }

                } catch (Exception e) {
                }
                try {
                    // Progress is a percentage, because the seek bar's range is treated as 0–100
                    // here and in the seek handlers. For 45000 ms into a 180000 ms video this
                    // gives 25. A zero duration makes the long division throw, which is caught and
                    // leaves the bar unchanged.
                    int curPos = (int) (100L * videoPlayer.getCurrentPosition() / videoPlayer.getDuration());
                    seekBar.setProgress(curPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * Handler to call the runnable to update the progress of the video player.
                 */
                handler.postDelayed(this, 300L);

            }

        }

    };

    /**
     * Public constructor method for Nokta Video player.
     * @param context The constructor context to be used.
     */
    public NoktaVideoPlayer(Context context) {
        // Only this constructor creates timerQuartile up front; everywhere the code cancels it, it
        // checks for null first, and the quartile runnables always build a fresh Timer.
        super(context);
        this.context = context;
        timerQuartile = new Timer();
        // provider is handed to WidevineTestMediaDrmCallback together with contentId when a DASH
        // builder is created.
        provider = "belroto";
    }

    /**
     * Public constructor method for Nokta Video player.
     * @param context The constructor context to be used.
     * @param attrs The constructor attributes to be used.
     */
    public NoktaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        provider = "belroto";

    }

    /**
     * Public constructor method for Nokta Video player.
     * @param context The constructor context to be used.
     * @param attrs The constructor attrs to be used.
     * @param defStyleAttr The constructor defstyleattr to be used.
     */
    public NoktaVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        provider = "belroto";

    }

    /**
     * Method to set Full screen logo for the player.
     * @param fullScreenLogo The full screen logo object.
     * @param inSponsorship The animation object.
     * @param outSponsorship The animation object.
     */
    public void setFullScreenLogoComp(FullScreenLogo fullScreenLogo, Animation inSponsorship, Animation outSponsorship) {
        // The animations are stored in static fields, so every instance of this class shares them.
        // hideControls reads all three values after its fade-out finishes to decide whether to
        // show the logo.
        this.fullScreenLogo = fullScreenLogo;
        NoktaVideoPlayer.inSponsorship = inSponsorship;
        NoktaVideoPlayer.outSponsorship = outSponsorship;
    }

    /**
     * Method to clear full screen logo.
     */
    public void clearFullScreenLogoComp() {
        // With any of these null, the fade-out callback in hideControls skips showImgSponsorship.
        // Because the animation fields are static, this also clears them for every other instance.
        this.fullScreenLogo = null;
        inSponsorship = null;
        outSponsorship = null;
    }

    /**
     * Method to check if ad started.
     * @return Ad status.
     */
    public boolean isImaAd() {
        return isImaAd;
    }

    /**
     * setter method to set if ad started.
     */
    public void setImaAd(boolean imaAd) {
        isImaAd = imaAd;
    }

    /**
     * Method to check if player is playing video or not.
     * @return Player play status.
     */
    public boolean isPlaying() {
        // False when no player exists; otherwise it is whatever CustomExoPlayer.getState reports.
        return videoPlayer != null && videoPlayer.getState();
    }

    /**
     * Method to stop player if it is playing.
     */
    public void stop() {
        // Stops playback but keeps the player instance, so preparePlayer takes its reuse path next
        // time; release instead discards it.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Method to release player to player a new video.
     */
    public void release() {
        // The field is cleared after release, so preparePlayer builds a new player for the next
        // video.
        cancelTimerQuartile();
        if (timer != null) {
            timer.cancel();
        }
        // Drops every pending runnable on the handler, including currentTimeUpdater and the
        // delayed quartile starters, so none of them runs after the player is released and nulled.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Method to play a live video.
     * @param url Live video url.
     */
    public void setLiveVideo(String url) {
        // Requires initializeCustomPlayer to have bound the views. Live playback always uses the
        // HLS builder; liveUrl is stored, but only contentUri feeds the renderer builder.
        frameLayoutPreroll.setVisibility(View.GONE);
        frameLayoutPlayer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        prerollView = false;
        contentType = TYPE_HLS;
        contentUri = Uri.parse(url);
        this.liveUrl = url;
        preparePlayer();
    }

    /**
     * Method to show controls without animation.
     */
    public void showControlsHard() {
        // Same steps as showControls, without the fade-in animation.
        showControlsSegmented();
        frameLayoutPlayer.setVisibility(VISIBLE);
        hideImgSponsorship();
        controlsVisible = true;
    }

    /**
     * Method to show controls with fade animation.
     */
    public void showControls() {

        showControlsSegmented();
        // The fade starts before the view becomes visible, so the first frame drawn is already
        // part of the animation.
        frameLayoutPlayer.startAnimation(in);
        frameLayoutPlayer.setVisibility(VISIBLE);
        // Hiding the sponsorship also cancels its pending timers, so the logo cannot appear on top
        // of the controls.
        hideImgSponsorship();
        controlsVisible = true;
    }

    /**
     * Showing controls depending on the additional conditions.
     */
    public void showControlsSegmented() {

        try {
            // The try block covers a call made before initializeCustomPlayer has created the
            // handler.
            handler.post(currentTimeUpdater);

        } catch (Exception e) {

        }

        // The HD button shows only when the video map has a urlHD entry, the method is not "dash",
        // and urlHD is not the literal text "null". Its icon mirrors hdcase. currentVideo and its
        // "method" entry must be present, or this throws.
        if (currentVideo.videoObjectsString.get("urlHD") != null) {
            if (!currentVideo.videoObjectsString.get("method").equals("dash")) {
                if (!currentVideo.videoObjectsString.get("urlHD").equals("null")) {
                    imgPlayerHD.setVisibility(View.VISIBLE);
                    if(hdcase){
                        imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
                    }
                    else{
                        imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
                    }
                } else if (currentVideo.videoObjectsString.get("urlHD") != null) {
                    if (currentVideo.videoObjectsString.get("urlHD").equals("null")) {
                        imgPlayerHD.setVisibility(View.GONE);
                    }
                }
            } else {
                imgPlayerHD.setVisibility(View.GONE);
            }
        } else {
            imgPlayerHD.setVisibility(View.GONE);
        }
        // screenStatus comes from setIsFullScreen. In fullscreen the share button replaces
        // minimize, and the toggle icon switches to the portrait variant.
        if (screenStatus) {
            imgbtnExitFullscreen.setImageResource(R.drawable.ic_make_portrait);
            imgShareBtn.setVisibility(View.VISIBLE);
            imgMinimizeBtn.setVisibility(View.GONE);
            if(hdcase){
                imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
            }
            else{
                imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
            }
        } else {
            imgbtnExitFullscreen.setImageResource(R.drawable.ic_make_fullscreen);
            imgMinimizeBtn.setVisibility(View.VISIBLE);
        }
        // The play and pause icons follow playWhenReady rather than the playback state, so a
        // buffering video that will resume still shows pause. This requires a non-null
        // videoPlayer.
        if (videoPlayer.getPlayWhenReady()) {
            imgPause.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
        } else {
            imgPlay.setVisibility(View.VISIBLE);
            imgPause.setVisibility(View.GONE);
        }
    }

    /**
     * End event logger for player.
     */
    public void endEventLoggerSession() {
        // Each preparePlayer starts a new logger session, so this ends only the most recent one.
        if (eventLogger != null) {
            eventLogger.endSession();
        }
    }

    /**
     * Hides the all player controls without any 'hide' animation.
     */
    public void hideControlsHard() {

        try {
            // Stops the time updater, so no label or seek bar updates happen while the controls
            // are hidden.
            handler.removeCallbacks(currentTimeUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bottomControls is set only by initializeCustomPlayer, so this check turns calls made
        // before the views are bound into a no-op.
        if (bottomControls != null) {
            imgShareBtn.setVisibility(View.GONE);
            frameLayoutPlayer.setVisibility(GONE);
            controlsVisible = false;
        }
    }
    /**
     * Hides the all player controls.
     */
    public void hideControls() {


        try {
            handler.removeCallbacks(currentTimeUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bottomControls != null) {
            imgShareBtn.startAnimation(out);
            imgShareBtn.setVisibility(View.GONE);
            frameLayoutPlayer.startAnimation(out);
            frameLayoutPlayer.setVisibility(View.GONE);
            // After the fade-out ends, a posted runnable shows the sponsorship logo, but only in
            // fullscreen and only when the logo and both animations are set. The runnable then
            // detaches the listener so that later uses of the shared out animation do not repeat
            // it.
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {

                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (fullScreenLogo != null && inSponsorship != null && outSponsorship != null) {
                                if (screenStatus){
                                        showImgSponsorship(fullScreenLogo.banner, fullScreenLogo.view
                                                , fullScreenLogo.start, fullScreenLogo.duration, inSponsorship, outSponsorship);
                                }
                            }
                            out.setAnimationListener(null);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {
                }
            });

            // Set at once, not at the end of the animation, so a tap during the fade toggles back
            // to showControls.
            controlsVisible = false;
        }
    }

    /**
     * Hiding the loading layout and progressbar from the player.
     */
    public void hideLoading() {

        // Hides both the thumbnail cover and the spinner; showLoadingLayout restores only the
        // spinner.
        layoutLoading.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Initializing player and other video components.
     */
    public void initializeCustomPlayer(LocalStorage localStorage) {
        in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Must run after initializePlayer, because every findViewById below searches the inflated
        // layout. The fade animations loaded here are used by showControls and hideControls.
        out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        txtSkipAd = (TextView) findViewById(R.id.txtSkipAd);
        layoutLoading = (FrameLayout) findViewById(R.id.layoutLoading);
        frameLayoutPreroll = (FrameLayout) findViewById(R.id.layoutPreroll);
        frameLayoutPlayer = (FrameLayout) findViewById(R.id.layoutPlayerControls);
        valueBarPreroll = (ValueBar) findViewById(R.id.valueBarPreroll);
        txtPrerollTimer = (TextView) findViewById(R.id.txtPrerollTimer);
        btnSkipAd = (RelativeLayout) findViewById(R.id.btnSkipAd);
        btnSkipAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        txtHashtag = (TextView) findViewById(R.id.txtHashtag);
        layoutHashtag = (RelativeLayout) findViewById(R.id.layoutHashtag);
        // The preroll bar is display only: no text, no border, no touch. It stays hidden until
        // showValueBarPreroll.
        valueBarPreroll.setDrawMinMaxText(false);
        valueBarPreroll.setDrawValueText(false);
        valueBarPreroll.setDrawBorder(false);
        valueBarPreroll.setInterval(1);
        valueBarPreroll.setTouchEnabled(false);
        valueBarPreroll.setOverlayColor(Color.YELLOW);
        valueBarPreroll.setColor(Color.YELLOW);
        valueBarPreroll.setClickable(false);
        valueBarPreroll.setVisibility(GONE);
        btnSkipAd.setVisibility(View.GONE);
        // The old Timer is cancelled before it is replaced, so calling this method again does not
        // leave a second Timer thread running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        adWebView = (WebView) findViewById(R.id.adWebView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
        txtVideoLength = (TextView) findViewById(R.id.txtVideoLength);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgPlayerHD = (ImageView)findViewById(R.id.imgPlayerHD);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        smartPLayout = (FrameLayout) findViewById(R.id.smartPLayout);
        playerButtonsRel = (RelativeLayout) findViewById(R.id.seekBarRel);
        imgMinimizeBtn = (ImageView) findViewById(R.id.imgMinimizeBtn);
        bottomControls = (RelativeLayout) findViewById(R.id.bottomControls);
        // The cast only succeeds when playerButtonsRel sits inside a RelativeLayout in the
        // inflated layout.
        relativeParams = (RelativeLayout.LayoutParams) playerButtonsRel.getLayoutParams();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgbtnExitFullscreen = (ImageView) findViewById(R.id.imgbtnExitFullscreen);
        imgShareBtn = (ImageView) findViewById(R.id.imgShareBtn);
        // A no-argument Handler binds to the calling thread's Looper, so this method must run on a
        // thread that has one, normally the main thread. Every later post and removeCallbacks uses
        // this instance.
        handler = new Handler();
        // All control buttons share one listener; onClick tells them apart by view id.
        imgPlay.setOnClickListener(NoktaVideoPlayer.this);
        imgPause.setOnClickListener(NoktaVideoPlayer.this);
        imgNext.setOnClickListener(NoktaVideoPlayer.this);
        imgMinimizeBtn.setOnClickListener(NoktaVideoPlayer.this);
        imgbtnExitFullscreen.setOnClickListener(NoktaVideoPlayer.this);
        imgPlayerHD.setOnClickListener(NoktaVideoPlayer.this);
        imgShareBtn.setOnClickListener(NoktaVideoPlayer.this);
        imgBelroto = (ImageView) findViewById(R.id.imgBelroto);
        seekBar.setOnSeekBarChangeListener(this);
        imgBelroto.setVisibility(View.GONE);
        // Used only by seekTo, to read the crash-reporting setting.
        this.localStorage = localStorage;


    }

    /**
     * Method to initialize video player.
     */
    public void initializePlayer() {
        // Inflates the player layout with this view as the parent, so the surface and aspect frame
        // become its children.
        LayoutInflater.from(context).inflate(R.layout.layout_playerlib, this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.videoFrame);
    }

    /**
     * Method to loads and play the video player.
     */
    public void play() {
        // The icons change only for non-IMA content with the controls showing. The player call
        // runs in every case where a player exists.
        if (!isImaAd()) {
            if (imgPause != null && imgPlay != null) {
                if (controlsVisible) {
                    imgPause.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.GONE);
                }
            }
        }
        if(videoPlayer!=null){
            videoPlayer.play();
        }
    }

    /**
     * Method to pause the video.
     */
    public void pause() {
        if (!isImaAd()) {
            if (imgPause != null && imgPlay != null) {
                if (controlsVisible) {
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                }
            }
        }
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * Method to remove hide and all animation including player.
     */
    public void setCleanAnimation() {
        // clearAnimation cancels a fade that is still running, so the controls vanish at once
        // instead of finishing the animation.
        frameLayoutPlayer.clearAnimation();
        frameLayoutPlayer.setVisibility(GONE);
    }

    /**
     * Method for playing advertisement videos.
     *
     * @param video Video object that needs to played.
     * @param hd Boolean for high definition.
     */
    public void setPrerollVideo(Item.Video video,boolean hd) {
        // Same flow as setVideo except that currentAd is kept. Source choice: method "dash" uses
        // url with TYPE_DASH and leaves hdcase as it was. hd true uses urlHD only if hdcase is
        // already true, otherwise url. hd false uses url and clears hdcase. Exceptions, such as a
        // missing "method" entry, are caught and printed, and nothing is prepared.
        try {
            cancelTimerQuartile();
            this.currentVideo = video;
            videoStarted = true;
            if (video != null) {
                if(video.videoObjectsString.get("method").equals("dash")){
                    contentType = TYPE_DASH;
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                }
                else if(hd){
                    if(hdcase){
                        contentUri = Uri.parse(video.videoObjectsString.get("urlHD"));
                        contentType = TYPE_OTHER;
                        hdcase = true;
                    }
                    else{
                        contentUri = Uri.parse(video.videoObjectsString.get("url"));
                        contentType = TYPE_OTHER;
                        hdcase = false;
                    }
                }
                else{
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                    contentType = TYPE_OTHER;
                    hdcase = false;
                }


                if (prerollView) {
                    assert videoPlayer != null;
                    frameLayoutPreroll.setVisibility(View.GONE);
                    prerollView = false;
                }
                // A playing previous source is paused, stopped and rewound before the new one is
                // prepared on the same player.
                if (videoPlayer != null && isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.stop();
                    videoPlayer.seekTo(0);

                }

                // The thumbnail becomes the loading cover's background. The posted check shows the
                // cover only if the player has not reached STATE_READY, so a thumbnail that
                // arrives after playback has begun does not hide the video.
                Glide.with(context)
                        .load(video.videoObjectsString.get("thumbnailS")).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        layoutLoading.setBackground(new BitmapDrawable(context.getResources(), resource));
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentState != ExoPlayer.STATE_READY) {
                                    layoutLoading.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }


                });

                frameLayoutPlayer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(VISIBLE);
                frameLayoutPreroll.setVisibility(View.GONE);
                txtCurrentTime.setText("00:00");
                // The length label shows the video map's duration text as given, until the time
                // updater and seek handlers overwrite the time labels.
                txtVideoLength.setText(video.videoObjectsString.get("duration"));
                if(contentType == TYPE_HLS){

                }
                else{
                    // Quartile state is cleared before preparing, so tracking for the new source
                    // starts from zero once it reaches STATE_READY.
                    firstSent = false;
                    secondSent = false;
                    thirdSent = false;
                    if(timerQuartile!=null){
                        timerQuartile.cancel();
                    }
                }
                preparePlayer();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method for playing videos in player.
     *
     * @param video Video object that needs to played.
     */
    public void setVideo(Item.Video video,boolean hd) {
        // Clearing currentAd means no preroll ad is considered active while this content plays.
        currentAd = null;
        try {
            cancelTimerQuartile();
            this.currentVideo = video;
            videoStarted = true;
            if (video != null) {
                if(video.videoObjectsString.get("method").equals("dash")){
                    contentType = TYPE_DASH;
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                }
                else if(hd){
                    if(hdcase){
                        contentUri = Uri.parse(video.videoObjectsString.get("urlHD"));
                        contentType = TYPE_OTHER;
                        hdcase = true;
                    }
                    else{
                        contentUri = Uri.parse(video.videoObjectsString.get("url"));
                        contentType = TYPE_OTHER;
                        hdcase = false;
                    }
                }
                else{
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                    contentType = TYPE_OTHER;
                    hdcase = false;
                }


                if (prerollView) {
                    assert videoPlayer != null;
                    frameLayoutPreroll.setVisibility(View.GONE);
                    prerollView = false;
                }
                // Rewinds the reused player to 0 so the new source does not start at the old
                // position.
                if (videoPlayer != null && isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.stop();
                    videoPlayer.seekTo(0);

                }

                Glide.with(context)
                        .load(video.videoObjectsString.get("thumbnailS")).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        layoutLoading.setBackground(new BitmapDrawable(context.getResources(), resource));
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentState != ExoPlayer.STATE_READY) {
                                    layoutLoading.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }


                });

                frameLayoutPlayer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(VISIBLE);
                frameLayoutPreroll.setVisibility(View.GONE);
                txtCurrentTime.setText("00:00");
                txtVideoLength.setText(video.videoObjectsString.get("duration"));
                if(contentType == TYPE_HLS){

                }
                else{
                    firstSent = false;
                    secondSent = false;
                    thirdSent = false;
                    if(timerQuartile!=null){
                        timerQuartile.cancel();
                    }
                }

                preparePlayer();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method to show loading layout cover over player.
     */
    public void showLoadingLayout() {
        // Shows only the spinner; the thumbnail cover is left as it is.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Method to set controls for video player.
     */
    public void setVideoControls() {
        /**
         * Click listener of smart player layout.
         */
        smartPLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video area toggles the controls according to controlsVisible.
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

    }

    /**
     * Method to set controls for video player emtpy.
     */
    public void setVideoControlsEmpty() {
        // With no listener, taps on the video area do nothing. This happens while preparing,
        // buffering or after a seek, until STATE_READY calls setVideoControls again.
        smartPLayout.setOnClickListener(null);
    }

    /**
     * Method to check if controlls are visible.
     */
    public boolean areContolsVisible() {
        // Reflects the flag set by the show and hide methods, which can already be false while a
        // fade-out is still running.
        return controlsVisible;
    }

    /**
     * Method to set HD playback option.
     */
    public void setHighDefinitionPlayback(boolean hd) {
        // hdcase must be set first, because setVideo with hd true reads it to choose between urlHD
        // and url. While the source is rebuilt, a tap only hides the controls.
        hdcase = hd;
        progressBar.setVisibility(View.VISIBLE);
        videoPlayer.pause();
        smartPLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
            }
        });
        if(hdcase){
            // The position is taken before the source is rebuilt and sought back to afterwards, so
            // switching at 42000 ms resumes near 42000 ms. The int cast holds positions up to
            // about 24.8 days.
            int curPos = (int) videoPlayer.getCurrentPosition();
            contentUri = Uri.parse(currentVideo.videoObjectsString.get("urlHD"));
            contentType = TYPE_OTHER;
            setVideo(currentVideo, true);
            imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
            videoPlayer.seekTo(curPos);
        }
        else{
            int curPos = (int) videoPlayer.getCurrentPosition();
            contentUri = Uri.parse(currentVideo.videoObjectsString.get("url"));
            contentType = TYPE_OTHER;
            preparePlayer();
            setVideo(currentVideo,true);
            imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
            videoPlayer.seekTo(curPos);
        }
    }
    @Override
    public void onClick(View view) {

        // Play and pause act on the player before notifying the listener. Minimize, next,
        // fullscreen, HD and share only notify it, and the host decides what happens.
        if (view.getId() == R.id.imgPlay) {

            play();
            if (listener != null) {
                listener.onPlayClicked();
            }
        } else if (view.getId() == R.id.imgMinimizeBtn) {

            if (listener != null) {
                listener.onMinimizeClicked();
            }
        } else if (view.getId() == R.id.imgPause) {

            pause();

            if (listener != null) {
                listener.onPauseClicked();
            }

        } else if (view.getId() == R.id.imgNext) {
            if (listener != null) {
                listener.onNextVideoPressed();
            }
        } else if (view.getId() == R.id.imgbtnExitFullscreen) {
            if (listener != null) {
                listener.onExitEnterFullscreen();
            }
        }
        else if(view.getId() == R.id.imgPlayerHD){
            if(listener!=null){
                listener.onClickHD();
            }
        } else if (view.getId() == R.id.imgShareBtn) {
            if (listener != null) {
                listener.onShareClicked();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        if (videoPlayer != null) {
            // Updates the label only; the seek happens in onStopTrackingTouch. The fromUser flag
            // is ignored, so progress set by the time updater also reformats the label. For a
            // 240000 ms video at progress 50 the label shows "02:00".
            long currentTime = videoPlayer.getDuration() * seekBar.getProgress() / 100L;

            int seconds = (int) (currentTime / 1000) % 60;
            int minutes = (int) ((currentTime / (1000 * 60)) % 60);
            int hours = (int) ((currentTime / (1000 * 60 * 60)) % 24);
            if (hours > 0) {
                txtCurrentTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            } else {
                txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While this is true, the time updater stops reposting itself and buffering or ready
        // states leave the spinner and controls alone.
        isDragging = true;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Requires a non-null player. For progress 75 on a 200000 ms video the target is 150000
        // ms, shown as "02:30".
        long currentTime = videoPlayer.getDuration() * seekBar.getProgress() / 100L;

        int seconds = (int) (currentTime / 1000) % 60;
        int minutes = (int) ((currentTime / (1000 * 60)) % 60);
        int hours = (int) ((currentTime / (1000 * 60 * 60)) % 24);
        if (hours > 0) {
            txtCurrentTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
        }
        videoPlayer.seekTo(videoPlayer.getDuration() * seekBar.getProgress() / 100);


        // Taps are ignored after a seek until STATE_READY installs the toggle listener again.
        setVideoControlsEmpty();

        // The updater loop ended when the drag began, so it is restarted here before isDragging is
        // cleared.
        if (isDragging) {

            handler.post(currentTimeUpdater);


        }
        isDragging = false;
        seekbarTouched = true;



    }

    /**
     * Method to prepare player with player builder.
     */
    public void preparePlayer() {

            // Either path leaves the player prepared with the current contentUri and contentType,
            // attached to the surface and set to play when ready. Listeners are added before
            // prepare so the first state changes reach onStateChanged. A new EventLogger session
            // replaces the old one each time, and onStateChanged requires it to exist.
            if(videoPlayer!=null){
                videoPlayer.pause();
            }

            if (videoPlayer == null) {

                // getRendererBuilder reads contentUri and contentType and also resets the tap
                // listener, so callers set both fields before calling preparePlayer.
                videoPlayer = new CustomExoPlayer(getRendererBuilder());
                videoPlayer.addListener(this);
                videoPlayer.setMetadataListener(this);
                eventLogger = new EventLogger();
                eventLogger.setListener(this);
                eventLogger.startSession();
                videoPlayer.addListener(eventLogger);
                videoPlayer.setInfoListener(eventLogger);
                videoPlayer.setInternalErrorListener(eventLogger);
                videoPlayer.prepare();
                videoPlayer.setSurface(surfaceView.getHolder().getSurface());
                videoPlayer.setPlayWhenReady(true);

            } else {

                videoPlayer.removeListener(eventLogger);
                eventLogger = new EventLogger();
                eventLogger.setListener(this);
                eventLogger.startSession();
                videoPlayer.addListener(eventLogger);
                // The reuse path swaps in a renderer builder for the new source instead of
                // creating a new player.
                videoPlayer.setRendererBuilder(getRendererBuilder());
                videoPlayer.prepare();
                videoPlayer.setSurface(surfaceView.getHolder().getSurface());
                videoPlayer.setPlayWhenReady(true);

            }
    }

    /**
     * Content Uri for accessing videos.
     */
    public Uri contentUri = Uri.parse("");

    /**
     * Returns the URI last set by one of the source setters, which is the one the next renderer
     * builder will use.
     */
    public Uri getContentUri() {
        return contentUri;
    }
        @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (videoPlayer != null) {
            // A recreated surface is handed back to an existing player; preparePlayer also
            // attaches the holder's current surface.
            videoPlayer.setSurface(holder.getSurface());
        }
    }

    /**
     * Clearing prerollEnded makes the next STATE_ENDED report onVideoCompleted instead of
     * onPrerollCompleted, and tapping toggles the controls again.
     */
    public void disablePreroll() {

        prerollEnded = false;
        setVideoControls();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (videoPlayer != null) {
            // Detaches the surface from the player before the holder finishes destroying it.
            videoPlayer.blockingClearSurface();
        }
    }

    /**
     * Listener interface of the custom player.
     */
    public interface Listener {

        /**
         * Listener method to be used when live video clicked.
         */
        public void onLiveClicked();

        /**
         * Listener method to be used when play button clicked.
         */
        public void onPlayClicked();

        /**
         * Listener method to be used when minimize button clicked.
         */
        public void onMinimizeClicked();

        /**
         * Listener method to be used when player failed to play video.
         */
        public void onPlayerFailed();

        /**
         * Listener method to be used when pause button clicked.
         */
        public void onPauseClicked();

        /**
         * Sent when the HD button is tapped; this view does not switch quality itself, and the
         * host can call setHighDefinitionPlayback.
         */
        public void onClickHD();

        /**
         * Listener method to be used when enter/exit full screen button clicked.
         */
        public void onExitEnterFullscreen();

        /**
         * Listener method to be used when next video button clicked.
         */
        public void onNextVideoPressed();

        /**
         * Listener method to be used when pre roll is completed.
         */
        public void onPrerollCompleted();

        /**
         * Listener method to be used when current video is ended.
         */
        public void onVideoCompleted();

        /**
         * Listener method to be used when share button is clicked.
         */
        public void onShareClicked();

        /**
         * Listener method to be used when any error occurred in the video player.
         */
        public void onVideoError();

        /**
         * Listener method to be used when video started.
         */
        public void onVideoStarted(long startupMillis,int changed);

        /**
         * Listener method to be used when user clicked on the preroll video screen.
         */
        public void onPrerollClicked();

        /**
         * Listener method to be used when user skips the advertisement.
         */
        public void onSkipAdPressed(int duration);

        /**
         * Listener method to be used when preroll started.
         */
        public void onPrerollStarted(long startupMillis);

        /**
         * The three quartile callbacks are invoked from the java.util.Timer background thread, not
         * the main thread, so implementations that touch views must hand off to the main thread.
         */
        void onFirstQuartile();

        void onMidpoint();

        void onThirdQuartile();

        /**
         * Listener method for user clicked on hashtag.
         */
        public void onHashtagClicked();
    }

    /**
     * Setting event listener for player.
     *
     * @param listener Listener object to be set onto player object.
     */
    public void setListener(Listener listener) {
        // Every callback checks for a null listener, so clearing it silences all events.
        this.listener = listener;
    }

    /**
     * Getting current state of the player to be reported.
     * @return Player state.
     */
    public boolean getPlayerState() {
        // True only when the event logger maps the last playback state to the code "R". It is
        // false before any player has been prepared.
        boolean status = false;
        if(eventLogger!=null){
            if(eventLogger.getStateString(currentState).equals("R")){
                status = true;
            }
            else{
                status = false;
            }
        }
        return status;
    }

    /**
     * Clears the one-shot flags and stops any running quartile task. A cancelled Timer cannot be
     * scheduled again, so the STATE_READY handlers create a new one.
     */
    public void cancelTimerQuartile() {
        firstSent = false;
        secondSent = false;
        thirdSent = false;
        if(timerQuartile!=null){
            timerQuartile.cancel();
        }
    }

    public void seekTo(long i) {
        try
        {
            // Any exception, including one raised when no player exists, is caught. It is sent to
            // ACRA only when the stored crash-reporting setting is exactly "all"; otherwise it is
            // dropped.
            videoPlayer.seekTo(i);
        }
        catch (Exception e){
            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                ACRA.getErrorReporter().handleException(e);
        }

    }

    private CustomExoPlayer.RendererBuilder getRendererBuilder() {

        CustomExoPlayer.RendererBuilder rendererBuilder;
        // Besides choosing a builder, this sets tap behaviour: a URI containing "istr" gets the
        // show/hide toggle at once, and any other URI hides the controls and ignores taps until
        // STATE_READY.
        userAgent = Util.getUserAgent(context, "BelrotoPartnerApps");


        if (getContentUri().toString().contains("istr")) {
            setVideoControls();
        } else {
            hideControlsHard();
            setVideoControlsEmpty();
        }

        // DASH gets a DRM callback built from contentId and provider, HLS takes the URI as a
        // string, and every other value, including -1, uses the extractor builder with the Uri
        // itself.
        switch (contentType) {
            case TYPE_DASH:
                dashRendererBuilder = new DashRendererBuilder(context, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId, provider));

                rendererBuilder = dashRendererBuilder;

                break;
            case TYPE_HLS:
                hlsRendererBuilder = new HlsRendererBuilder(context, userAgent, contentUri.toString());
                rendererBuilder = hlsRendererBuilder;
                break;
            default:
                extractorRendererBuilder = new ExtractorRendererBuilder(context, userAgent, contentUri);

                rendererBuilder = extractorRendererBuilder;
        }
        return rendererBuilder;
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // When a player exists and the capabilities match the stored ones, playback only leaves
        // the backgrounded state. Otherwise the new capabilities are stored and preparePlayer
        // rebuilds playback.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (videoPlayer != null && !audioCapabilitiesChanged) {
            videoPlayer.setBackgrounded(false);
        } else {
            this.audioCapabilities = audioCapabilities;
            preparePlayer();
        }
    }

    /**
     * Replaced on each preparePlayer call; getState and getPlayerState use it to map currentState
     * to a short code.
     */
    EventLogger eventLogger;


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // currentState feeds getState, getPlayerState and the thumbnail callbacks. The session
        // time string is refreshed on every state change so the buffering watchdog can detect
        // progress.
        currentState = playbackState;
        currentSessionTime = eventLogger.getSessionTimeString();

        switch(playbackState){
            case ExoPlayer.STATE_BUFFERING:

                // Snapshot of the session time at the moment buffering starts, used by the stall
                // check below.
                currentSessionTimeBuffer = eventLogger.getSessionTimeString();
                if(!isDragging){

                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if(!isImaAd) {
                    if(prerollView){
                        // During a preroll without sponsorship, the countdown bar is frozen: its
                        // current value is read, the animation is cancelled, and the value is
                        // written back so the bar stays where it was.
                        if(currentAd!=null){
                            if(currentAd.sponsorship==null){
                                float init = valueBarPreroll.getValue();
                                valueBarPreroll.cancelAnimation();
                                valueBarPreroll.setValue(init);
                                valueBarShowCalled = true;
                            }
                        }

                    }
                    else{
                        // Stall watchdog for HLS content only. After 20000 ms, if no later state
                        // change has produced a different session time string, onPlayerFailed is
                        // reported. A later handler callback can still fire after the content has
                        // changed.
                        if(getTypeOfContentType()){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentSessionTime.equals(currentSessionTimeBuffer)) {
                                        if (listener != null) {
                                            listener.onPlayerFailed();
                                        }
                                    }
                                }
                            },20000);
                        }
                    }
                }
                break;
            case ExoPlayer.STATE_READY:
                // Reaching ready ends any drag state and removes the loading cover and spinner.
                isDragging = false;
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                }

                if(isImaAd) {
                     setVideoControlsEmpty();
                     // Startup time is measured from start, which STATE_PREPARING or showPreroll
                     // records, to the moment playback is ready.
                     end = Calendar.getInstance().getTimeInMillis();
                     total = end - start;

                     if (listener != null) {
                         listener.onVideoStarted(total,changed);
                     }
               }
                else if(prerollView){
                    // Setting prerollEnded here makes the coming STATE_ENDED report
                    // onPrerollCompleted rather than onVideoCompleted.
                    prerollBuffer = true;
                    prerollEnded = true;
                    frameLayoutPreroll.setVisibility(View.VISIBLE);
                    frameLayoutPlayer.setVisibility(View.GONE);
                    end = Calendar.getInstance().getTimeInMillis();
                    total = end - start;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Quartile thresholds are fixed once, two seconds after the preroll
                            // reaches STATE_READY, so the duration is read after the player has
                            // had time to report it. For a 20000 ms ad: firstQuartileMs = 5000,
                            // midpointMs = 10000, thirdQuartileMs = 15000.
                            final long firstQuartileMs = videoPlayer.getDuration()/4;
                            final long midpointMs = videoPlayer.getDuration()/2;
                            final long thirdQuartileMs = videoPlayer.getDuration()*3/4;

                            if(timerQuartile!=null){
                                timerQuartile.cancel();
                            }

                            timerQuartile = new Timer();
                            timerQuartile.scheduleAtFixedRate(new TimerTask(){
                                @Override
                                public void run() {
                                    if (videoPlayer.getCurrentPosition() > firstQuartileMs && !firstSent) {
                                        firstSent = true;
                                        if(listener!=null){
                                            listener.onFirstQuartile();
                                        }
                                    }
                                    if (videoPlayer.getCurrentPosition() > midpointMs && !secondSent) {
                                        secondSent = true;
                                        if(listener!=null){
                                            listener.onMidpoint();
                                        }
                                    }
                                    if (videoPlayer.getCurrentPosition() > thirdQuartileMs && !thirdSent) {
                                        thirdSent = true;
                                        // After the third quartile nothing is left to report, so
                                        // the timer stops itself; a seek back below thirdQuartileMs never
                                        // fires the events again.
                                        timerQuartile.cancel();
                                        if(listener!=null){
                                            listener.onThirdQuartile();
                                        }
                                    }
                                }
                            }, 0, 1000);
                        }
                    },2000);

                    // total is measured from the start time recorded by showPreroll or
                    // STATE_PREPARING.
                    if(listener!=null){
                        listener.onPrerollStarted(total);
                    }



                    // Requires a non-null currentAd. Without a sponsorship, tapping the ad
                    // notifies onPrerollClicked and clears prerollEnded, so the ad's end is then
                    // reported as onVideoCompleted.
                    if (currentAd.sponsorship==null) {
                        smartPLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                prerollEnded = false;
                                if (listener != null) {
                                    listener.onPrerollClicked();
                                }
                            }
                        });
                    }
                }
                else{
                    if(contentType == TYPE_HLS){
                         end = Calendar.getInstance().getTimeInMillis();
                         total = end - start;
                         // Resetting state to 0 lets a later STATE_IDLE on this live stream report
                         // onVideoError.
                         state = 0;

                         if (listener != null) {
                             listener.onVideoStarted(total,changed);
                         }
                         if (smartPLayout != null) {
                             // For live streams, taps go to the host through onLiveClicked instead
                             // of toggling the controls.
                             smartPLayout.setOnClickListener(new OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     if (listener != null) {
                                         listener.onLiveClicked();
                                     }
                                 }
                             });
                         }
                         videoPlayer.play();

                     }
                    else{
                        // The tap toggle comes back for on-demand content. The videoStarted gate
                        // limits the startup report and quartile tracking to the first ready after
                        // setVideo or setPrerollVideo; re-buffering to ready again skips them.
                        setVideoControls();
                        if(videoStarted){
                            end = Calendar.getInstance().getTimeInMillis();
                            total = end - start;

                            if (listener != null) {
                                listener.onVideoStarted(total,changed);
                            }
                            state = 0;
                            // playerstate goes back to 0, so the next STATE_PREPARING records a
                            // new start time.
                            playerstate = 0;


                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Same quartile tracking as for the preroll, done once per
                                    // content video because videoStarted is cleared below. For a
                                    // 600000 ms video: firstQuartileMs = 150000, midpointMs = 300000,
                                    // thirdQuartileMs = 450000.
                                    final long firstQuartileMs = videoPlayer.getDuration()/4;
                                    final long midpointMs = videoPlayer.getDuration()/2;
                                    final long thirdQuartileMs = videoPlayer.getDuration()*3/4;

                                    if(timerQuartile!=null){
                                        timerQuartile.cancel();
                                    }

                                    timerQuartile = new Timer();
                                    timerQuartile.scheduleAtFixedRate(new TimerTask(){
                                        @Override
                                        public void run() {
                                            if (videoPlayer.getCurrentPosition() > firstQuartileMs && !firstSent) {
                                                firstSent = true;
                                                if(listener!=null){
                                                    listener.onFirstQuartile();
                                                }
                                            }
                                            if (videoPlayer.getCurrentPosition() > midpointMs && !secondSent) {
                                                secondSent = true;
                                                if(listener!=null){
                                                    listener.onMidpoint();
                                                }
                                            }
                                            if (videoPlayer.getCurrentPosition() > thirdQuartileMs && !thirdSent) {
                                                thirdSent = true;
                                                timerQuartile.cancel();
                                                if(listener!=null){
                                                    listener.onThirdQuartile();
                                                }
                                            }
                                        }
                                    }, 0, 1000);
                                }
                            },2000);


                            videoStarted = false;
                        }
                    }
                }
                break;

            case ExoPlayer.STATE_ENDED:
                // A finished preroll is reported once, then prerollEnded is cleared and taps
                // toggle the controls. Any other ending, including a preroll whose prerollEnded
                // was cleared by a tap, skip or hashtag, is reported as onVideoCompleted.
                if(!isDragging){
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if(contentType!=TYPE_HLS){
                    setVideoControlsEmpty();
                }
                if (prerollEnded) {
                    // Preroll has completed.
                    if (listener != null) {
                        listener.onPrerollCompleted();
                    }
                    prerollEnded = false;
                    setVideoControls();
                }
                else {
                    // Video ended.
                    if (listener != null) {
                        listener.onVideoCompleted();
                    }
                }

                break;
            case ExoPlayer.STATE_IDLE:
                if(!isDragging){
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                // Non-HLS sources report onPlayerFailed on idle. Non-IMA HLS reports onVideoError
                // only when state is 0. STATE_PREPARING sets state to 1 and only STATE_READY
                // resets it, so an idle before the first ready stays silent.
                if (contentType != TYPE_HLS) {
                    // Something went wrong.
                    if (listener != null) {
                        listener.onPlayerFailed();
                    }
                    setVideoControlsEmpty();
                }
                else{
                    // Something went wrong.
                    if(!isImaAd){
                        if (state == 0) {
                            if(listener!=null){
                                listener.onVideoError();
                            }
                        }
                    }
                    else{
                        if (listener != null) {
                            listener.onPlayerFailed();
                        }
                    }
                }


                break;
            case ExoPlayer.STATE_PREPARING:
                if(!isDragging){
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if(contentType != TYPE_HLS){
                    setVideoControlsEmpty();
                }
                // Only the first prepare after playerstate is reset records start and marks state
                // as loading; later prepares keep the earlier timestamp.
                if(playerstate == 0){
                    state = 1;
                    start = Calendar.getInstance().getTimeInMillis();
                    playerstate++;
                }
                break;
        }
    }

    /**
     * Session time strings taken from the event logger: the latest one is set on every state
     * change, the buffer one when buffering begins. The watchdog compares the two.
     */
    String currentSessionTime;
    String currentSessionTimeBuffer;

    /**
     * Last playbackState passed to onStateChanged; it stays 0 until the first callback.
     */
    int currentState;

    public String getState(){

        // "I" is returned when no logger exists yet; otherwise the logger's code for currentState.
        String st = "I";
        if(eventLogger!=null){
            st = eventLogger.getStateString(currentState);
        }
       return st;
    }


    @Override
    public void onId3Metadata(List<Id3Frame> list) {

    }

    @Override
    public void onError(Exception e) {


    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The aspect ratio is width times pixel ratio over height: 1920×1080 with ratio 1.0 gives
        // about 1.78. A zero height falls back to 1 to avoid dividing by zero.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * Fullscreen flag read by showControlsSegmented and by the fade-out callback in hideControls.
     */
    boolean screenStatus = false;

    public void setIsFullScreen(boolean isFullScreen) {
        screenStatus = isFullScreen;

    }

    /**
     * The smart player's frame layout.
     */
    FrameLayout smartPLayout;

    @SuppressLint("SetJavaScriptEnabled")
    public void showImgSponsorship(final String banner, String view, String start, final String duration, final Animation inSponsoship, final Animation outSponsorship) {
        // Runs only for non-IMA content with no preroll and the controls hidden, and only when
        // every argument is non-null. start and duration are whole seconds as text: "5" and "10"
        // show the logo after 5000 ms and hide it 10000 ms later. Non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (!isImaAd() && !prerollView && !controlsVisible) {
            if (banner != null && view != null && start != null && duration != null && inSponsoship != null && outSponsorship != null){

                // The view URL loads in the ad WebView with JavaScript and DOM storage enabled and
                // the cache bypassed.
                adWebView.setWebViewClient(new WebViewClient());
                WebSettings webSettings = adWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setDomStorageEnabled(true);
                adWebView.loadUrl(view);
                final long showDelayMs = Long.parseLong(start)*1000;
                final long showDurationMs = Long.parseLong(duration)*1000;

                // Ticks are ignored; only onFinish matters. CountDownTimer delivers callbacks
                // through a Handler on the thread that started it.
                startLogoTimer = new CountDownTimer(showDelayMs,1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        imgBelroto.startAnimation(inSponsoship);
                        imgBelroto.setVisibility(VISIBLE);
                        // The banner image is loaded by Glide after the logo is already visible
                        // with its fade-in started.
                        Glide.with(getContext()).load(banner).into(imgBelroto);
                        durationLogoTimer = new CountDownTimer(showDurationMs,1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                imgBelroto.startAnimation(outSponsorship);
                                imgBelroto.setVisibility(GONE);
                            }
                        };

                        durationLogoTimer.start();
                    }
                };
                startLogoTimer.start();
            }
        }

    }

    public void hideImgSponsorship(){

        // Hides the logo at once and cancels both timers, whichever phase is running, so a pending
        // show or hide never fires later.
        imgBelroto.setVisibility(View.GONE);
        imgBelroto.clearAnimation();
        if(startLogoTimer!=null){
            startLogoTimer.cancel();
        }
        if(durationLogoTimer!=null){
            durationLogoTimer.cancel();
        }
    }

    LocalStorage localStorage;

    private String provider;

    /**
     * True only for TYPE_HLS; DASH, extractor and the unset value -1 all return false.
     */
    public boolean getTypeOfContentType(){
        if (contentType != -1) {
            if (contentType != TYPE_DASH) {
                if (contentType == TYPE_HLS) {
                    return true;
                }
                else{
                    return false;
                }
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }
    }



    @Override
    public void onInternalError() {
        // Internal player errors are passed to the host as onPlayerFailed.
        if(listener!=null){
            listener.onPlayerFailed();
        }
    }

    /**
     * Returns 0 when no player exists and, in that case, builds one from the current contentUri
     * and contentType as a side effect.
     */
    public long getCurrentPosition() {
        long duration  = 0;
        try {
            if (videoPlayer != null) {
                duration = videoPlayer.getCurrentPosition();
            }
            else{
                preparePlayer();
            }
        }
        catch (NumberFormatException e) {

        }
        return duration;
    }

    public void removeLoggerListener() {
        // Detaches the current event logger from the player; the logger's session is left open.
        if (videoPlayer != null) {
            videoPlayer.removeListener(eventLogger);
        }
    }

    public void showPrerollLayout() {
        frameLayoutPreroll.setVisibility(View.VISIBLE);
    }
    public void hidePrerollLayout() {
        frameLayoutPreroll.setVisibility(View.GONE);
    }
    public void setPrerollEnded(){
        // Clearing the flag makes the next STATE_ENDED report onVideoCompleted instead of
        // onPrerollCompleted.
        prerollEnded = false;
    }

    public void setPrerollText(String s){

        btnSkipAd.setVisibility(View.VISIBLE);
        // Only this exact literal installs a click handler, which clears prerollEnded and reports
        // the current position as int milliseconds to onSkipAdPressed. Any other text just updates
        // the label, and a handler installed earlier stays in place.
        if(s.equals("Reklamı Geç")){
            txtSkipAd.setText(s);
            btnSkipAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    prerollEnded = false;
                    if(listener!=null){
                        listener.onSkipAdPressed((int)videoPlayer.getCurrentPosition());
                    }
                }
            });
        }
        else{
            txtSkipAd.setText(s);
        }
    }

    public void setAdTextCountdown(long adDurationMillis) {
        // The countdown is updated only until one second before adDurationMillis. The remaining
        // time shown is duration minus position: 30000 − 12000 gives "Reklam: 00:18".
        if ((videoPlayer.getCurrentPosition() + 1000) <= adDurationMillis) {
            final long currentTime = videoPlayer.getDuration() - videoPlayer.getCurrentPosition();
            int seconds = (int) (currentTime / 1000) % 60;
            int minutes = (int) ((currentTime / (1000 * 60)) % 60);
            int hours = (int) ((currentTime / (1000 * 60 * 60)) % 24);
            if (hours > 0) {

                final String countdownText = String.format("Reklam: %02d:%02d:%02d", hours, minutes, seconds);
                txtPrerollTimer.setText(countdownText);
            } else {

                final String countdownText = String.format("Reklam: %02d:%02d",minutes, seconds);
                txtPrerollTimer.setText(countdownText);
            }
            // Requires a non-null currentAd: the countdown text shows only for ads without a
            // sponsorship.
            if (videoPlayer.getCurrentPosition() < adDurationMillis) {
                if(currentAd.sponsorship == null){
                    txtPrerollTimer.setVisibility(View.VISIBLE);
                }
                else{
                    txtPrerollTimer.setVisibility(View.GONE);
                }
            }

        }
    }

    public Preroll getCurrentAd() {
        return currentAd;
    }

    public void setCurrentAd(Preroll currentAd) {
        this.currentAd = currentAd;
    }

    public void showPreroll(Preroll ad, String url) {
        // prerollView routes STATE_READY and buffering through the preroll branches. The ad is
        // always played with the extractor builder. The new handler is created after
        // preparePlayer, and start is recorded after it, to time ad startup.
        prerollView = true;
        valueBarShowCalled = false;
        currentAd = ad;
        frameLayoutPlayer.setVisibility(View.GONE);
        firstSent = false;
        secondSent = false;
        thirdSent = false;
        contentType = TYPE_OTHER;
        contentUri = Uri.parse(url);
        preparePlayer();
        handler = new Handler();
        start = Calendar.getInstance().getTimeInMillis();
    }

    public void showHashtag(String hashtag) {
        // Shows the hashtag bar. Tapping it clears prerollEnded, so a preroll ending afterwards is
        // reported as onVideoCompleted, then notifies onHashtagClicked.
        layoutHashtag.setVisibility(View.VISIBLE);
        txtHashtag.setText(hashtag);
        layoutHashtag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                prerollEnded = false;
                if (listener != null) {
                    listener.onHashtagClicked();
                }
            }
        });

    }

    /**
     * Returns 0 when no player exists or the player call throws.
     */
    public long getDuration() {
        long duration = 0;
        if(videoPlayer!=null){
            try{
                duration = videoPlayer.getDuration();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Set false by showPreroll and true when buffering freezes the preroll countdown bar.
     */
    boolean valueBarShowCalled;

    public void showValueBarPreroll(final long adDurationMillis) {
        valueBarPreroll.setVisibility(View.VISIBLE);
        // The bar runs from 1 to the ad length in seconds and is animated over adDurationMillis
        // milliseconds; a 15000 ms ad gives a range of 1–15.
        valueBarPreroll.setMinMax(1,adDurationMillis/1000);
        // Animates from 1 to the ad length in seconds over the full ad length in milliseconds; the
        // int cast holds durations below about 24.8 days.
        valueBarPreroll.animate(1,adDurationMillis/1000,(int)adDurationMillis);
    }

    public void hideValueBarPreroll() {
        valueBarPreroll.setVisibility(View.GONE);
    }

    public void hideCountdownPreroll() {
        txtPrerollTimer.setVisibility(View.GONE);
    }

    /**
     * A java.util.Timer runs its tasks on its own background thread, so the quartile checks and
     * listener calls happen off the main thread. Each tracking run creates a new instance because
     * a cancelled Timer cannot be reused.
     */
    private Timer timerQuartile;

}

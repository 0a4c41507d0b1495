package com.belroto.partnertaylankayaofficial.utils.ima;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;

/**
 * Plays one IMA ad (a preroll, or a postroll kept as a Preroll) through the app's own player: the
 * IMA SDK loads the ad tag and drives the player as its VideoAdPlayer, with the ad's UI in the given
 * container. The player is put in IMA mode, so its start, end and failure reach MainActivity, which
 * passes them back here through start(), complete() and error(). The Preroll's own tracking (the
 * ad server's impression, start, quartiles and completion) is sent as the SDK reports each event.
 * When the ad ends or fails, the content comes back: after a preroll the current video starts,
 * after a postroll the playlist moves on.
 */
public class VideoPlayerController implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {

    private Activity activity;
    private NoktaVideoPlayer videoPlayer;
    private ViewGroup adUiContainer;
    private RequestHelper requestHelper;
    /**
     * Whether the content is handed back when the ad is over.
     */
    private boolean resumeContentAfterAd;

    private Preroll currentVideoAd;
    private String mDefaultAdTagUrl;

    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private final ArrayList<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>();
    private boolean adPlaying;
    private boolean contentResumed;

    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        @Override
        public void loadAd(String url) {
            // The ad's media file plays as the player's preroll video, in IMA mode
            Item.Video adVideo = new Item.Video();
            adVideo.videoObjectsString.put("method", "mp4");
            adVideo.videoObjectsString.put("url", url);
            adVideo.videoObjectsString.put("duration", "");
            adVideo.videoObjectsString.put("thumbnailS", "");
            adPlaying = false;
            // A new source starts, so MainActivity hands the player's start to this controller
            MainActivity.videoStarted = true;
            // the content that may be playing stops first, as content (not as a failed ad)
            videoPlayer.setPrerollVideo(adVideo, false);
            videoPlayer.setImaAd(true);
            // the ad plays from its start, not from where the content left the player (a postroll)
            videoPlayer.seekTo(0);
        }

        @Override
        public void playAd() {
            adUiContainer.setVisibility(View.VISIBLE);
            videoPlayer.play();
        }

        @Override
        public void pauseAd() {
            videoPlayer.pause();
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks()) {
                callback.onPause();
            }
        }

        @Override
        public void resumeAd() {
            videoPlayer.play();
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks()) {
                callback.onResume();
            }
        }

        @Override
        public void stopAd() {
            videoPlayer.stop();
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
            mAdCallbacks.add(callback);
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
            mAdCallbacks.remove(callback);
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            if (!adPlaying || videoPlayer.getDuration() <= 0) {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
            return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
        }
    };

    public VideoPlayerController(Activity activity, NoktaVideoPlayer videoPlayer, ViewGroup adUiContainer, RequestHelper requestHelper, boolean resumeContentAfterAd) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        this.adUiContainer = adUiContainer;
        this.requestHelper = requestHelper;
        this.resumeContentAfterAd = resumeContentAfterAd;

        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(activity);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
    }

    public void setCurrentVideoAd(Preroll currentVideoAd) {
        this.currentVideoAd = currentVideoAd;
    }

    public void setmDefaultAdTagUrl(String mDefaultAdTagUrl) {
        this.mDefaultAdTagUrl = mDefaultAdTagUrl;
    }

    /**
     * Requests the ad of the ad tag; without a tag the content comes back at once.
     */
    public void play() {
        if (mDefaultAdTagUrl == null || mDefaultAdTagUrl.equals("")) {
            resumeContent();
            return;
        }
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(adUiContainer);
        adDisplayContainer.setPlayer(videoAdPlayer);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(mDefaultAdTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    /**
     * The player started the ad.
     */
    public void start() {
        adPlaying = true;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks()) {
            callback.onPlay();
        }
    }

    /**
     * The player played the ad to its end.
     */
    public void complete() {
        adPlaying = false;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks()) {
            callback.onEnded();
        }
    }

    /**
     * The player failed while in IMA mode.
     */
    public void error() {
        adPlaying = false;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks()) {
            callback.onError();
        }
    }

    /**
     * Silences this controller before another takes the player: it no longer hears the SDK, and
     * its ad, if any, is dropped without handing the content back.
     */
    public void removeLoggers() {
        mAdsLoader.removeAdErrorListener(this);
        mAdsLoader.removeAdsLoadedListener(this);
        if (mAdsManager != null) {
            mAdsManager.removeAdEventListener(this);
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
        }
        mAdCallbacks.clear();
        contentResumed = true;
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case LOADED:
                mAdsManager.start();
                break;
            case STARTED:
                if (currentVideoAd != null) {
                    currentVideoAd.sendImpression();
                    currentVideoAd.sendStart();
                }
                break;
            case FIRST_QUARTILE:
                if (currentVideoAd != null) {
                    currentVideoAd.sendFirstQuartile();
                }
                break;
            case MIDPOINT:
                if (currentVideoAd != null) {
                    currentVideoAd.sendMidpoint();
                }
                break;
            case THIRD_QUARTILE:
                if (currentVideoAd != null) {
                    currentVideoAd.sendThirdQuartile();
                }
                break;
            case COMPLETED:
                if (currentVideoAd != null) {
                    currentVideoAd.sendComplete();
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                resumeContent();
                break;
            case ALL_ADS_COMPLETED:
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        adErrorEvent.getError().printStackTrace();
        resumeContent();
    }

    private ArrayList<VideoAdPlayer.VideoAdPlayerCallback> callbacks() {
        return new ArrayList<>(mAdCallbacks);
    }

    /**
     * Gives the player back to the content, once per ad.
     */
    private void resumeContent() {
        if (contentResumed) {
            return;
        }
        contentResumed = true;
        adPlaying = false;
        videoPlayer.setImaAd(false);
        adUiContainer.setVisibility(View.GONE);
        if (!resumeContentAfterAd) {
            return;
        }
        if (currentVideoAd != null && currentVideoAd.isPostroll) {
            MainActivity.onNextandCompleteEvent(activity);
        } else {
            MainActivity.startVideo(activity, MainActivity.currentVideo);
        }
    }
}

/*
 * Holds process-wide static state for the video player, the current playlist, the similar-videos
 * list, the social feed tabs and the view pager, and offers static helpers that other screens call
 * to drive playback and navigation. startVideo restarts the player on a video that already has its
 * details, or asks RequestHelper to fetch them first. showListFromListView loads a playlist into
 * the shared currentPlaylist and requests details or similars for the clicked item, and
 * onNextandCompleteEvent then moves currentIndex through that playlist, wrapping to the start.
 * resolveScheme sends a link string either to a web view or, by URI host and path, to a pager
 * page, a fetch, or a wall or leaderboard action, and hands social feed tab names to
 * resolveSocialFeedType. All state is static, so fields such as requestHelper, localStorage,
 * utils, videoPlayer and viewPager must be assigned before these helpers run, and view work is
 * posted with runOnUiThread.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.draggablepanellib.DraggableView;
import com.belroto.core.metaballmenulib.MetaballMenu;
import com.belroto.core.metaballmenulib.MetaballMenuImageView;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.adapters.PlaylistModeAdapter;
import com.belroto.partnertaylankayaofficial.fragments.LeaderboardFragment;
import com.belroto.partnertaylankayaofficial.fragments.SocialFeedFragment;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.live.LiveHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.wall.WallUserInterface;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import java.util.Timer;

/**
 * MainActivity keeps shared static state and helpers for playlist playback,
 * social feed tab selection, deep-link scheme routing and starting video
 * playback on the UI thread.
 */
public class MainActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener,
        NoktaVideoPlayer.Listener,
        Utils.Listener {
    /**
     * Shared network helper; every fetch started by these static methods goes through it, so it
     * must be set before any of them is called.
     */
    public static RequestHelper requestHelper;
    /**
     * Key-value store these helpers read for the settings.socialFeedTabs.* toggles, the wall id
     * and hashtag, and the social login tokens.
     */
    public static LocalStorage localStorage;
    public static RecyclerView recyclerViewSimilarVideos;
    public static DraggableView draggableView;

    public static ProgressBar progressBarSimilar;
    public static NoktaVideoPlayer videoPlayer;
    /**
     * Set to true by the "video" link route just before it requests details, so later code knows
     * similars are wanted for that video.
     */
    public static boolean isVideoSimilarNeeded = false;
    public static boolean cameFromBack = false;
    public static boolean videoStarted = false;
    /**
     * Both preroll timers are cancelled at the start of startVideo, so a pending countdown cannot
     * fire while the new video loads.
     */
    public static Timer prerollTimer;
    public static Timer prerollTimerCD;
    public static boolean videoPlaying = false;
    public static boolean statusHighDefinition = false;
    public static SocialFeedFragment socialFeedFragment;
    public static ViewGroup imaAdUIContainer;
    public static RelativeLayout layoutAdCompanion;
    public static LeaderboardFragment leaderboardFragment;
    public static MetaballMenuImageView metaBallItemZero;
    public static MetaballMenuImageView metaBallItemOne;
    public static MetaballMenuImageView metaBallItemTwo;
    public static MetaballMenuImageView metaBallItemThree;
    public static MetaballMenuImageView metaBallItemFour;
    public static TwitterAuthClient twitterAuthClient;
    public static Utils utils;
    /**
     * While true, startVideo still re-enables dragging and cancels the timers, but skips playback
     * entirely.
     */
    public static boolean onPause = false;
    /**
     * Pager page indexes used by resolveScheme; they are only read here, so they must hold valid
     * positions before a link is resolved.
     */
    public static int wallPositionMain;
    public static int surveyPositionMain;
    public static int socialFeedPosition;
    public static int leaderboardPositionMain;
    public static int calendarPositionMain;
    public static MetaballMenu metaBallMenu;
    /**
     * Instance flag; the static helpers read the isUserList flag on currentPlaylist instead.
     */
    public boolean isUserList = false;
    /**
     * Starts true; showListFromListView maximizes the panel once and then clears the flag so later
     * calls leave the panel as it is.
     */
    public static boolean draggableViewGone = true;
    public static ViewPager viewPager;
    public static PlaylistModeAdapter playlistModeAdapter;
    /**
     * Re-enables dragging and cancels the preroll timers, then on the UI thread either asks for
     * details (when the video has no "method" entry) or resets the playback flags and restarts the
     * player on it; a null video stops after the timer cancels.
     */
    public static void startVideo(final Activity activity, final Item.Video video) {
        if (draggableView != null) {
            draggableView.setDisableDraggableView(false);
        }
        if (prerollTimer != null) {
            prerollTimer.cancel();
        }
        if (prerollTimerCD != null) {
            prerollTimerCD.cancel();
        }
        if (video != null && !onPause) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Hides the ad container and drops keep-screen-on before the next video, so
                    // neither stays active from the previous one.
                    imaAdUIContainer.setVisibility(View.GONE);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // A video with no "method" entry cannot be played yet, so its details are
                    // fetched instead of calling the player.
                    if (video.videoObjectsString.get("method") == null) {
                        requestHelper.fetchVideoDetails(video);
                    } else {
                        statusHighDefinition = false;
                        videoStarted = true;
                        videoPlaying = cameFromBack = false;
                        // Turning off IMA ad mode, stopping and seeking to 0 before setVideo makes
                        // the new video start from its beginning instead of at the old position.
                        videoPlayer.setImaAd(false);
                        videoPlayer.stop();
                        videoPlayer.seekTo(0L);
                        videoPlayer.setVideo(video, false);
                        videoPlayer.play();
                    }
                }
            });
        }
    }
    /**
     * Playlist cursor shared by showListFromListView and onNextandCompleteEvent; currentIndex is a
     * position in currentPlaylist.objects and currentVideo is the item at it.
     */
    public static Item.Video currentVideo;
    public static Item.Playlist currentPlaylist;
    public static int currentIndex;
    /**
     * Opens the panel if needed, loads the playlist into currentPlaylist, records the clicked
     * video and position, then on the UI thread stops the player and requests data for that video.
     */
    public static void showListFromListView(final Activity activity, final Item.Playlist playlist, final Item.Video video, int clickedPosition) {
        if (draggableViewGone) {
            draggableView.maximize();
            draggableViewGone = false;
        }
        // The first call keeps the passed playlist object itself; later calls copy its contents
        // into that same instance, so anything holding currentPlaylist sees the new items after
        // notifyDataSetChanged.
        if (currentPlaylist == null) {
            currentPlaylist = playlist;
        } else {
            // Both collections are cleared before the copy, so no entries from the previous
            // playlist remain mixed in with the new ones.
            currentPlaylist.playlistObjects.clear();
            currentPlaylist.objects.clear();
            currentPlaylist.playlistObjects.putAll(playlist.playlistObjects);
            currentPlaylist.objects.addAll(playlist.objects);
            currentPlaylist.isUserList = playlist.isUserList;
            if (playlistModeAdapter != null) {
                playlistModeAdapter.notifyDataSetChanged();
            }
        }
        // These are read inside the runnable when it runs, not captured, so a newer call made
        // before it runs wins.
        currentVideo = video;
        currentIndex = clickedPosition;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Stops playback, clears the current ad and hides the controls, so neither the old
                // video nor its ad stays visible while the next one is fetched.
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    videoPlayer.setImaAd(false);
                    videoPlayer.stop();
                    videoPlayer.setCurrentAd(null);
                    videoPlayer.hideControlsHard();
                }
                if (layoutAdCompanion != null) {
                    layoutAdCompanion.setVisibility(View.GONE);
                }
                // User lists fetch only details; other playlists show the progress bar, hide the
                // similar list and fetch similars for the clicked video instead.
                if (currentPlaylist.isUserList) {
                    requestHelper.fetchVideoDetails(currentVideo);
                } else {
                    progressBarSimilar.setVisibility(View.VISIBLE);
                    recyclerViewSimilarVideos.setVisibility(View.GONE);
                    requestHelper.fetchVideoSimilars(currentVideo, true, false);
                }
            }
        });
    }
    /**
     * Maps a tab name to a menu index from 0 to 4, highlights that item with its colour and
     * selects the matching tab in the fragment. Each case runs only when its
     * settings.socialFeedTabs.* value equals exactly "true"; a missing key reads as "" and changes
     * nothing. An unknown name also changes nothing. For example, "twitter" with that setting
     * "true" colours index 1 through metaBallItemOne and selects "twitter".
     */
    public static void resolveSocialFeedType(String socialF) {
        if (socialF != null) {
            switch (socialF) {
                case "all":
                    if (localStorage.getString("settings.socialFeedTabs.belroto", "").equals("true")) {
                        // The menu, items and fragment may not exist yet, so each is checked
                        // separately and only the ones present are updated.
                        if (metaBallMenu != null) {
                            metaBallMenu.setItemColor(0, metaBallItemZero, "all");
                        }
                        if (metaBallItemZero != null) {
                            metaBallItemZero.setBackgroundColor(Color.parseColor("#5C5C5C"));
                        }
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("all");
                        }
                    }
                    break;
                case "twitter":
                    if (localStorage.getString("settings.socialFeedTabs.twitter", "").equals("true")) {
                        if (metaBallMenu != null) {
                            metaBallMenu.setItemColor(1, metaBallItemOne, "twitter");
                        }
                        if (metaBallItemOne != null) {
                            metaBallItemOne.setBackgroundColor(Color.parseColor("#0091FF"));
                        }
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("twitter");
                        }
                    }
                    break;
                case "facebook":
                    if (localStorage.getString("settings.socialFeedTabs.facebook", "").equals("true")) {
                        if (metaBallMenu != null) {
                            metaBallMenu.setItemColor(2, metaBallItemTwo, "facebook");
                        }
                        if (metaBallItemTwo != null) {
                            metaBallItemTwo.setBackgroundColor(Color.parseColor("#3B5998"));
                        }
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("facebook");
                        }
                    }
                    break;
                case "instagram":
                    if (localStorage.getString("settings.socialFeedTabs.instagram", "").equals("true")) {
                        if (metaBallMenu != null) {
                            metaBallMenu.setItemColor(3, metaBallItemThree, "instagram");
                        }
                        if (metaBallItemThree != null) {
                            metaBallItemThree.setBackgroundColor(Color.parseColor("#3F729B"));
                        }
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("instagram");
                        }
                    }
                    break;
                case "belroto":
                    if (localStorage.getString("settings.socialFeedTabs.belroto", "").equals("true")) {
                        if (metaBallMenu != null) {
                            metaBallMenu.setItemColor(4, metaBallItemFour, "belroto");
                        }
                        if (metaBallItemFour != null) {
                            metaBallItemFour.setBackgroundColor(Color.parseColor("#FF5206"));
                        }
                        if (socialFeedFragment != null) {
                            socialFeedFragment.setCurrentSocial("belroto");
                        }
                    }
                    break;
            }
        } else {
            if (localStorage.getString("settings.socialFeedTabs.belroto", "").equals("true")) {
                if (metaBallMenu != null) {
                    metaBallMenu.setItemColor(0, metaBallItemZero, "all");
                }
                if (metaBallItemZero != null) {
                    metaBallItemZero.setBackgroundColor(Color.parseColor("#5C5C5C"));
                }
                if (socialFeedFragment != null) {
                    socialFeedFragment.setCurrentSocial("all");
                }
            }
        }
    }
    /**
     * Any string that contains "http" anywhere opens in a web view. Anything else is parsed as a
     * URI, and its host picks the action while its path gives the argument. A null host does
     * nothing. For example, a link with host "video" and path "/123" fetches details for video id
     * "123".
     */
    public static void resolveScheme(String urlScheme, Activity activity) {
        if (urlScheme.contains("http")) {
            utils.openWebView(urlScheme, activity);
        } else {
            Uri uri = Uri.parse(urlScheme);
            String host = uri.getHost();
            String path = uri.getPath();
            if (host != null)
            switch (host) {
                case "home":
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case "live":
                    // Builds the live event URL from the channel_id resource, the "lbLive" key,
                    // the current video and the application's events, then shows it through
                    // LiveHelper.
                    LiveHelper liveHelper = new LiveHelper();
                    String liveUrl = utils.getNstat().getEventUrl(activity.getResources().getString(com.belroto.partnertaylankayaofficial.R.string.channel_id), "lbLive", currentVideo, ((PartnerApplication) activity.getApplicationContext()).getEvents());
                    liveHelper.show(activity, liveUrl);
                    break;
                case "video":
                    // Every "/" and "#" is removed from the path, so "/abc#" becomes "abc"; the
                    // new video carries only that id until its details arrive.
                    isVideoSimilarNeeded = true;
                    String videoId = path.replace("/", "").replace("#", "");
                    Item.Video video = new Item.Video();
                    video.videoObjectsString.put("id", videoId);
                    requestHelper.fetchVideoDetails(video);
                    break;
                case "playlist":
                    // Uses the same stripping as the video route; the list data is fetched by id.
                    String playlistId = path.replace("/", "").replace("#", "");
                    requestHelper.fetchUserListData(playlistId);
                    break;
                case "wall":
                    // The "photo" and "message" subpaths need a login: if both social tokens are
                    // empty, the login dialog opens instead. Any other subpath, including an empty
                    // one, just switches to the wall page.
                    switch (path.replace("/", "")) {
                        case "photo":
                            if (localStorage.getString("facebook_token", "").equals("") && localStorage.getString("twitter_token", "").equals("")) {
                                LoginUserInterface.show(activity, requestHelper, twitterAuthClient, "", "all", localStorage);
                            } else {
                                WallUserInterface wallUserInterface = new WallUserInterface(twitterAuthClient);
                                wallUserInterface.showCameraGalleryPopup(activity);
                            }
                            break;
                        case "message":
                            if (localStorage.getString("facebook_token", "").equals("") && localStorage.getString("twitter_token", "").equals("")) {
                                LoginUserInterface.show(activity, requestHelper, twitterAuthClient, "", "all", localStorage);
                            } else {
                                // The post screen gets the wall id and hashtag from settings as
                                // extras; these are "" when unset.
                                Intent intent = new Intent(activity, WallPostActivity.class);
                                intent.putExtra("id", localStorage.getString("settings.wall.id", ""));
                                intent.putExtra("hashtag", localStorage.getString("settings.wall.hashtag", ""));
                                activity.startActivity(intent);
                            }
                            break;
                        default:
                            viewPager.setCurrentItem(wallPositionMain);
                            break;
                    }
                    break;
                case "poll":
                    viewPager.setCurrentItem(surveyPositionMain);
                    break;
                case "calendar":
                    viewPager.setCurrentItem(calendarPositionMain);
                    break;
                case "socialfeed":
                    // An empty path colours item 0 and switches to the social feed page; a
                    // non-empty path such as "/twitter" becomes "twitter" and goes to
                    // resolveSocialFeedType, which does not change the page.
                    if (path != null) {
                        if (path.equals("")) {
                            if (metaBallMenu != null) {
                                metaBallMenu.setItemColor(0, metaBallItemZero, "all");
                            }
                            if (viewPager != null) {
                                viewPager.setCurrentItem(socialFeedPosition);
                            }
                        } else {
                            String socialFString = path.replace("/", "");
                            resolveSocialFeedType(socialFString);
                        }
                    } else {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(socialFeedPosition);
                        }
                    }
                    break;
                case "leaderboard":
                    // An empty path only switches the page. A subpath first sets notifString or
                    // calls a handler on the fragment, if present, and then always switches to the
                    // leaderboard page, even when the subpath is unknown.
                    if (path.equals("")) {
                        viewPager.setCurrentItem(leaderboardPositionMain);
                    } else {
                        switch (path.replace("/", "")) {
                            case "week":
                                if (leaderboardFragment != null) {
                                    leaderboardFragment.notifString = "week";
                                }
                                break;
                            case "month":
                                WallUserInterface wallUserInterface = new WallUserInterface(twitterAuthClient);
                                wallUserInterface.showCameraGalleryPopup(activity);
                                if (leaderboardFragment != null) {
                                    leaderboardFragment.notifString = "month";
                                }
                                break;
                            case "all":
                                WallUserInterface wallUserInterface2 = new WallUserInterface(twitterAuthClient);
                                wallUserInterface2.showCameraGalleryPopup(activity);
                                if (leaderboardFragment != null) {
                                    leaderboardFragment.notifString = "all";
                                }
                                break;
                            case "share":
                                if (leaderboardFragment != null) {
                                    leaderboardFragment.shareHandler();
                                }
                                break;
                            case "point":
                                if (leaderboardFragment != null) {
                                    leaderboardFragment.pointTableHandler();
                                }
                                break;
                        }
                        viewPager.setCurrentItem(leaderboardPositionMain);
                    }
                    break;
            }
        }
    }
    /**
     * Called when a video ends or next is pressed; on the UI thread it logs a video_start screen
     * event, hides the companion ad and controls, shows loading, and moves currentIndex forward.
     * It then requests data for the new item the same way showListFromListView does.
     * currentPlaylist and playlistModeAdapter must already be set.
     */
    public static void onNextandCompleteEvent(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "player");
                if (layoutAdCompanion != null) {
                    layoutAdCompanion.setVisibility(View.GONE);
                }
                if(videoPlayer != null){
                    videoPlayer.hideControlsHard();
                    videoPlayer.showLoadingLayout();
                }
                // Wraps at the end: with 5 objects, index 4 becomes 0, while index 2 becomes 3.
                if (currentIndex + 1 == (currentPlaylist.objects.size())) {
                    currentIndex = 0;
                    playlistModeAdapter.notifyDataSetChanged();
                } else {
                    currentIndex++;
                    playlistModeAdapter.notifyDataSetChanged();
                }
                if (currentPlaylist.isUserList) {
                    // An entry that is not an Item.Video is skipped by stepping one more position;
                    // only one such entry in a row is skipped.
                    if (currentPlaylist.objects.get(currentIndex) instanceof Item.Video) {
                        currentVideo = (Item.Video) currentPlaylist.objects.get(
                                currentIndex);
                        requestHelper.fetchVideoDetails((Item.Video)
                                currentPlaylist.objects.get(currentIndex));
                    } else {
                        currentIndex++;
                        currentVideo = (Item.Video) currentPlaylist.objects.get(
                                currentIndex);
                        requestHelper.fetchVideoDetails((Item.Video)
                                currentPlaylist.objects.get(currentIndex));
                    }
                } else {
                    if (currentPlaylist.objects.get(currentIndex) instanceof Item.Video) {
                        currentVideo = (Item.Video) currentPlaylist.objects.get(
                                currentIndex);
                        // Non-user lists show the progress bar and hide the similar list until the
                        // similars fetch for the new video returns.
                        progressBarSimilar.setVisibility(View.VISIBLE);
                        recyclerViewSimilarVideos.setVisibility(View.GONE);
                        requestHelper.fetchVideoSimilars((Item.Video)
                                currentPlaylist.objects.get(currentIndex), true, false);
                    } else {
                        currentIndex++;
                        currentVideo = (Item.Video) currentPlaylist.objects.get(
                                currentIndex);
                        progressBarSimilar.setVisibility(View.VISIBLE);
                        recyclerViewSimilarVideos.setVisibility(View.GONE);
                        requestHelper.fetchVideoSimilars((Item.Video)
                                currentPlaylist.objects.get(currentIndex), true, false);
                    }
                }
            }
        });
    }

}

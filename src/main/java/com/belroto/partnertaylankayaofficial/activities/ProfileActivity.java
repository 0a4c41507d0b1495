/*
 * Shows one user's profile header followed by that user's wall posts in a RecyclerView, loaded
 * page by page through RequestHelper. onCreate either builds the Profile from local storage, when
 * the requested id is the signed-in user, or asks the server for it and waits for
 * onProfileFetched. Both paths end in reload(true), whose result arrives in onWallFetched.
 * onWallFetched puts the profile at index 0 of the shared objects list, appends the new posts and
 * stores the paging timestamp. A scroll listener starts and pauses the media players of the
 * visible posts, and the ProfileAdapter callbacks below handle paging, likes, hates, comments and
 * deletes.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.comscore.analytics.comScore;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.ProfileAdapter;
import com.belroto.partnertaylankayaofficial.models.Profile;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnertaylankayaofficial.utils.wall.WallUserInterface;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Adapter callbacks only reach this activity after a wall fetch has filled the list, because
 * onWallFetched registers it with setListener. reload(true) unregisters it again.
 */
public class ProfileActivity extends AppCompatActivity implements ProfileAdapter.Listener {

    /**
     * Intent extra holding the profile owner's id. onCreate compares it with the stored
     * "belroto_user_id" to choose between the local profile and a server fetch.
     */
    public static final String KEY_USER_ID = "userId";

    Wall.Normal wallNormal;
    /**
     * Posts at the first and last visible adapter positions, recomputed on every scroll. A field
     * is null when its position holds something other than a Wall.Normal, such as the profile
     * header at index 0.
     */
    Wall.Normal wallNormalFirst = null;
    Wall.Normal wallNormalLast = null;
    /**
     * Paging cursor. An empty value means the next result is the first page, so onWallFetched
     * inserts the profile header. reload(false) only requests another page while this is
     * non-empty.
     */
    String latestTs = "";
    /**
     * Set when a page returns fewer than 13 items, which stops onAtTheEndOfView from asking for
     * more. reload(true) clears it.
     */
    boolean noMoreItems = false;
    // Wall items
    ArrayList<Object> objects = new ArrayList<>();
    int currentPosition;
    /**
     * Index that deleteItemFromList removes, so onDeleteClick must set it before that call.
     */
    int deletePosition;
    // OK HTTP client instance
    OkHttpClient client;
    // Request helper listener
    RequestHelperListener requestHelperListener;
    /**
     * Created once in onCreate with requestHelperListener attached, so every fetch it starts
     * reports back to the callbacks defined there.
     */
    RequestHelper requestHelper;
    // Local storage instance
    LocalStorage localStorage;
    // Utils instance
    Utils utils;
    // Recycler view adapter & layout manager
    ProfileAdapter profileAdapter;
    /**
     * Used by the scroll listener to map the viewport to positions in objects.
     */
    LinearLayoutManager linearLayoutManager;
    // Recycler view scroll listener
    RecyclerView.OnScrollListener recyclerViewOnScrollListener;
    // Views
    RecyclerView recyclerView;
    RelativeLayout layoutTopToolbar;
    RelativeLayout loadingOverlay;
    ImageView imgBack;
    PullRefreshLayout swipeRefreshLayout;
    // User id
    String userId;
    TextView activityTitle;

    // User profile
    Profile profile;

    Wall.Normal wallNormalComment;

    /**
     * Re-reads the theme colour on each resume, using the current static value as the default. It
     * writes the result back into the static Theme field and colours the toolbar with it.
     * localStorage and layoutTopToolbar are assigned in onCreate, which runs before the first
     * onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Enter foreground for comScore analytics
        comScore.onEnterForeground();

        // Color components & send analytics
        utils.colorComponentsNormal(this);
        utils.getGemius().sendGemiusSecondTrack();

        // Set background color
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        layoutTopToolbar.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with comScore.onEnterForeground in onResume.
        comScore.onExitForeground();

    }


    /**
     * The order matters. Views and listeners come first, then the application-wide storage, client
     * and utils, then the request helper and adapter. The own/other branch runs last, because
     * reload and fetchUser both need requestHelper and profileAdapter to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Get user id
        userId = getIntent().getStringExtra(KEY_USER_ID);

        // Views
        imgBack = (ImageView) findViewById(R.id.imgBack);
        layoutTopToolbar = (RelativeLayout) findViewById(R.id.layoutTopToolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingOverlay = (RelativeLayout) findViewById(R.id.loadingOverlay);
        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        activityTitle = (TextView) findViewById(R.id.txtProfileActivityTitle);

        // Show the loading overlay
        loadingOverlay.setVisibility(View.VISIBLE);

        // Handle recyclerview scroll
        recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Decides which visible post plays. When one item fills the screen it plays. Otherwise
            // the item at the edge the user is scrolling toward plays, and the one at the opposite
            // edge is paused.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Get first and last visible items
                        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        // Validate
                        if(firstVisibleItem >= 0 && lastVisibleItem >= 0) {

                            // Any exception raised while reading positions or driving players is
                            // caught by the try below and printed, so one failing item does not
                            // stop scrolling.
                            if(!objects.isEmpty()) {

                                // First, check for wall normal instances
                                if(objects.get(firstVisibleItem) instanceof Wall.Normal) {
                                    wallNormalFirst = (Wall.Normal) objects.get(firstVisibleItem);
                                } else {
                                    wallNormalFirst = null;
                                }

                                if(objects.get(lastVisibleItem) instanceof Wall.Normal) {
                                    wallNormalLast = (Wall.Normal) objects.get(lastVisibleItem);
                                } else {
                                    wallNormalLast = null;
                                }

                                try {

                                    // A negative dy is an upward scroll, so the top item plays. A
                                    // dy of 0 falls into the downward branch.
                                    if (dy < 0) {

                                        // When user is scrolling up

                                        if (firstVisibleItem == lastVisibleItem) {

                                            // With only one item visible, scroll direction does
                                            // not matter and that item is started.
                                            if (wallNormalFirst != null) {

                                                // MediaPlayer.getDuration() returns -1 while no
                                                // duration is known. The start is then deferred to
                                                // an OnPreparedListener instead of being called on
                                                // an unprepared player.
                                                if (wallNormalFirst.mediaPlayer.getDuration() == -1) {

                                                    // Sound is switched off and the loading spinner is
                                                    // stopped and hidden before playback begins.
                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                                            mediaPlayer.start();
                                                        }
                                                    });

                                                } else {

                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.start();

                                                }


                                            }

                                        } else {

                                            // Several items are visible while scrolling up, so the
                                            // top item's player is started, or queued to start
                                            // once prepared.
                                            if (wallNormalFirst != null && wallNormalFirst.mediaPlayer != null) {

                                                wallNormalFirst.setSoundOn(false);
                                                wallNormalFirst.imgVideoLoading.clearAnimation();
                                                wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);

                                                if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                                    wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                                            mediaPlayer.start();
                                                        }
                                                    });
                                                } else {
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.start();
                                                }

                                            }

                                            // The bottom item is muted and paused, but only when
                                            // the top item is a video.
                                            if (wallNormalLast != null && wallNormalFirst != null && wallNormalLast.mediaPlayer != null) {

                                                if(wallNormalFirst.isVideo) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalLast.imgVideoLoading.clearAnimation();
                                                    wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalLast.mediaPlayer.pause();
                                                }

                                            }

                                        }

                                    } else {

                                        // When user is scrolling down

                                        if (firstVisibleItem == lastVisibleItem) {

                                            // Same single-item handling as the upward branch.
                                            if (wallNormalFirst != null) {

                                                if (wallNormalFirst.mediaPlayer.getDuration() == -1) {

                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                                            mediaPlayer.start();
                                                        }
                                                    });

                                                } else {

                                                    wallNormalFirst.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.start();

                                                }


                                            }

                                        } else {

                                            // Several items are visible while scrolling down, so
                                            // the bottom item's player is started, or queued to
                                            // start once prepared.
                                            if (wallNormalLast != null && wallNormalLast.mediaPlayer != null) {

                                                if(wallNormalLast.mediaPlayer.getDuration() == -1) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalLast.imgVideoLoading.clearAnimation();
                                                    wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalLast.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                                            mediaPlayer.start();
                                                        }
                                                    });
                                                } else {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalLast.imgVideoLoading.clearAnimation();
                                                    wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalLast.mediaPlayer.start();
                                                }
                                            }

                                            // When the bottom item is a video, the bottom item is
                                            // muted while the top item's spinner is hidden and its
                                            // player paused.
                                            if (wallNormalLast != null && wallNormalFirst != null && wallNormalFirst.mediaPlayer != null) {

                                                if(wallNormalLast.isVideo) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.pause();
                                                }

                                            }

                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }
                });

            }

        };

        // Handle request helper listener
        requestHelperListener = new RequestHelperListener() {

            // Fetch results may arrive off the UI thread, so all list and view changes are posted
            // to it. The overlay and the pull-to-refresh spinner are cleared first, whatever the
            // page holds.
            @Override
            public void onWallFetched(ArrayList<Object> objectArrayList, String ts, boolean reset) {
                super.onWallFetched(objectArrayList, ts, reset);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Hide the loading overlay
                        loadingOverlay.setVisibility(View.GONE);

                        // Stop the refresh layout
                        swipeRefreshLayout.setRefreshing(false);

                        // The page size decides whether more pages exist. A page of 12 items sets
                        // noMoreItems, and a page of 13 leaves paging open.
                        if (objectArrayList.size() < 13) noMoreItems = true;

                        // Add the profile as first item
                        if(latestTs.equals("")) {
                            // latestTs is still empty only for the first page after reset, so the
                            // profile header lands at index 0, ahead of the posts.
                            objects.add(profile);
                            profileAdapter.notifyDataSetChanged();
                        }

                        // Handle fetched data
                        if (!objectArrayList.isEmpty() && objectArrayList.size() != 0) {

                            // Items already in the list, by equals, are skipped, so a repeated
                            // page does not duplicate posts. The adapter is notified on each
                            // iteration.
                            for(int i = 0; i < objectArrayList.size(); i ++) {

                                if(!objects.contains(objectArrayList.get(i))) {
                                    objects.add(objectArrayList.get(i));
                                }

                                profileAdapter.notifyDataSetChanged();

                            }

                        }

                        // After data has been fetched add the listener for recyclerview scroll listener
                        if(!objects.isEmpty()) {
                            // The scroll and adapter listeners are attached only once the list has
                            // content. The returned ts is then kept as the cursor for the next
                            // reload(false).
                            recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
                            profileAdapter.setListener(ProfileActivity.this);
                        }

                        // Set last latest timestamp
                        latestTs = ts;

                    }
                });

            }

            // Stores the profile before posting to the UI thread, so both the title update and the
            // header insertion in onWallFetched read this value.
            @Override
            public void onProfileFetched(Profile p) {
                super.onProfileFetched(p);

                profile = p;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Set activity title
                        activityTitle.setText(profile.getName());

                        // Reload
                        reload(true);

                    }
                });

            }

        };

        // Get local storage instance
        if(localStorage == null) localStorage = ((PartnerApplication)getApplicationContext()).getLocalStorage();

        // Get HTTP client instance
        if(client == null) client = ((PartnerApplication)getApplicationContext()).getClient();

        // Get utils instance
        if(utils == null) utils = ((PartnerApplication)getApplicationContext()).getUtils();

        // Create request helper instance
        if(requestHelper == null) {
            // The helper is bound to this activity and to the application-wide client, utils and
            // storage. The listener must be set before any fetch runs.
            requestHelper = new RequestHelper(ProfileActivity.this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }

        // Setup UI
        profileAdapter = new ProfileAdapter(this, objects, localStorage, utils);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
        recyclerView.setAdapter(profileAdapter);
        // Pull-to-refresh logs an event, shows the spinner and does a full reset reload.
        // onWallFetched later stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "profile");
                swipeRefreshLayout.setRefreshing(true);

                reload(true);

            }
        });

        // Set back listener
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utils.getGoogleAnalytics().sendEventAnalytics("profile", "back");

                // finish runs 300 ms after the tap, posted on the main looper through a Handler
                // created on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }

        });

        // Set screen on google analytics
        utils.getGoogleAnalytics().sendScreenAnalyticsPage("profile");

        // Check whether it's own wall or another user has been clicked
        if(localStorage.getString("belroto_user_id", "").equals(userId)) {

            // The signed-in user's own profile is built from stored values, so no profile request
            // is made. A missing balance falls back to "0", which parses to 0. A stored balance
            // that is not an integer makes Integer.parseInt throw.
            profile = new Profile(
                    localStorage.getString("belroto_user_avatar", ""),
                    localStorage.getString("belroto_user_name", ""),
                    Integer.parseInt(localStorage.getString("belroto_user_balance", "0")),
                    localStorage.getInt("user_points_week", 0)
            );

            // The title uses a fixed string resource for the own profile. Other users' titles come
            // from their fetched name.
            activityTitle.setText(R.string.txt_profile);

            // Enable view coin button when current user is same as profile user
            profileAdapter.setViewCoinEnabled(true);

            // Reload
            reload(true);

        } else {

            // Fetch user
            requestHelper.fetchUser(userId);

            // Disable view coin button when current user is not same as profile user
            profileAdapter.setViewCoinEnabled(false);

        }

    }

    @Override
    public void onPinnedItemFound(Wall.Normal w) {
        wallNormal = w;
    }

    @Override
    public void onAtTheEndOfView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Asks for the next page only while paging is open and the list holds more than 14
                // entries. For example, header plus 13 posts is 14 and does not page, while 15
                // does. reload(false) then also needs a non-empty latestTs.
                if (noMoreItems == false && objects.size() > 14) {

                    // Send analytics for load more wall
                    utils.getGoogleAnalytics().sendEventAnalytics("load_more", "wall");

                    // Reload wall
                    reload(false);

                }

            }
        });

    }

    /**
     * Toggles the like state from the stored "<id>_like" value. An empty value sends "like" and
     * anything else sends "unlike". A null id does nothing.
     */
    @Override
    public void onLikeClick(final String id) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (id != null) {

                    if (localStorage.getString(id + "_like", "").equals("")) {
                        requestHelper.like("wall", "like", id, null);
                    } else {
                        requestHelper.like("wall", "unlike", id, null);
                    }

                }

            }
        });

    }

    /**
     * Only the "pinned" type is acted on. Other item types fall through the switch without effect.
     */
    @Override
    public void onItemClicked(final String itemType, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (itemType) {
                    case "pinned":

                        // Only "pinned" clicks are handled. The item at position must be a
                        // Wall.Normal, or the cast throws.
                        Wall.Normal item = (Wall.Normal) objects.get(position);

                        // The redirection is resolved through MainActivity.resolveScheme, and any
                        // exception it throws is printed. Posts without a redirection do nothing.
                        if (item.getRedirection() != null) {

                            try {
                                MainActivity.resolveScheme(item.getRedirection(), ProfileActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This is a substring test, so "https" targets also count as
                            // containing "http". Only other redirections also send item.click
                            // through SingleRequestClient.
                            if (!item.getRedirection().contains("http")) {
                                new SingleRequestClient(ProfileActivity.this).execute(item.click);
                            }

                        }

                        break;
                }

            }
        });

    }

    /**
     * A Wall.VideoHeader entry is dropped locally and MainActivity.isVideoAdded is cleared, with
     * no request. Any other post stores its position for deleteItemFromList and opens the delete
     * popup with postId and the shared requestHelper.
     */
    @Override
    public void onDeleteClick(final String postId, final String postUserId, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (objects.get(position) instanceof Wall.VideoHeader) {
                    MainActivity.isVideoAdded = false;
                    objects.remove(position);
                    profileAdapter.notifyDataSetChanged();
                } else {
                    deletePosition = position;
                    utils.getGoogleAnalytics().sendEventAnalytics("profile", "delete_post_click");

                    WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);

                    // Show delete popup
                    wallUserInterface.showWallDeletePopup(ProfileActivity.this, requestHelper, postId);

                }
            }
        });

    }

    @Override
    public void onAdFailed(int failCount) {

    }

    @Override
    public void onVirtualItemClick() {

    }

    /**
     * Same toggle as onLikeClick, driven by the stored "<id>_hate" value, sending "hate" or
     * "unhate".
     */
    @Override
    public void onHateClick(final String id) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (id != null) {

                    if (localStorage.getString(id + "_hate", "").equals("")) {
                        requestHelper.hate("wall", "hate", id);
                    } else {
                        requestHelper.hate("wall", "unhate", id);
                    }

                }

            }
        });

    }

    /**
     * Remembers the post and its position, then opens CommentActivity with the source "profile",
     * the post id and the comment type as extras.
     */
    @Override
    public void onCommentClick(final Wall.Normal item, final String commentType, final int position) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                wallNormalComment = item;
                currentPosition = position;

                Intent i = new Intent(ProfileActivity.this, CommentActivity.class);
                i.putExtra("from", "profile");
                i.putExtra("id", item.getId());
                i.putExtra("type", commentType);
                startActivity(i);

            }
        });

    }

    /**
     * With reset true, this clears the list, paging flag, adapter contents, adapter listener and
     * scroll listener, and empties latestTs so the result is treated as the first page. With reset
     * false, it only fetches when a previous page left a cursor. The comment setting is stored as
     * a string and parsed, so a missing value means false.
     */
    public void reload(boolean reset) {

        // Reset
        if(reset) {

            objects.clear();
            noMoreItems = false;

            if (profileAdapter != null) {
                profileAdapter.clear();
                profileAdapter.notifyDataSetChanged();
                profileAdapter.setListener(null);
            }

            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(recyclerViewOnScrollListener);
            }

            latestTs = "";

        }

        // Refresh wall
        if (reset || !latestTs.equals("")) {
            // The reset flag is passed through and comes back in onWallFetched, with the new
            // cursor in ts.
            requestHelper.fetchChannelWallUser(
                    userId,
                    latestTs,
                    Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")),
                    reset
            );
        }

    }

    /**
     * Removes the entry at the position saved by the most recent onDeleteClick and refreshes the
     * adapter, which shares the same list.
     */
    public void deleteItemFromList() {
        objects.remove(deletePosition);
        profileAdapter.notifyDataSetChanged();
    }

}

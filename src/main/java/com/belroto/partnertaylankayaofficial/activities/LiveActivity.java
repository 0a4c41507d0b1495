/*
 * The live screen, opened from the live banner, the menu and deep links with the live event's
 * extras: "wholeObject" (the getLiveEvent answer), "streamStatus" and "ttl". It plays the HLS stream
 * in the core player and shows the chat: the broadcaster's message and the gifts sent from here,
 * in a list below the stream in portrait and as a fading overlay on the full-screen stream in
 * landscape. Gifts are bought and sent through the virtual item popup (a "live" purchase). Every
 * ttl the live event is fetched again: the viewer count follows it, and the stream stops when the
 * event is no longer active. The activity keeps running through rotation (configChanges), so the
 * stream does not restart.
 */
package com.belroto.partnertaylankayaofficial.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.adapters.LiveListViewLandscapeMessageAdapter;
import com.belroto.partnertaylankayaofficial.adapters.LiveListViewMessageAdapter;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.models.LeaderboardUser;
import com.belroto.partnertaylankayaofficial.models.LiveChatItem;
import com.belroto.partnertaylankayaofficial.models.LiveDetails;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.login.FacebookLoginHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelperListener;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.InAppPurchaseHelper;
import com.belroto.partnertaylankayaofficial.utils.virtualitem.VirtualItemUserInterface;
import com.comscore.analytics.comScore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

public class LiveActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * onActivityResult tells the login and purchase results apart by these codes.
     */
    public static final int REQUEST_TWITTER = 140;
    public static final int REQUEST_FACEBOOK = 5;
    public static final int REQUEST_GOOGLE = 9001;
    public static final int REQUEST_PURCHASE = 1001;

    /**
     * How many of the latest messages the landscape overlay shows.
     */
    static final int LANDSCAPE_MESSAGES = 5;
    /**
     * Refresh interval when the event gives none, in seconds.
     */
    static final long DEFAULT_TTL = 60;

    LocalStorage localStorage;
    Utils utils;
    OkHttpClient client;
    RequestHelper requestHelper;
    RequestHelperListener requestHelperListener;
    TwitterAuthClient twitterAuthClient;
    /**
     * Null when no refresh is scheduled; startRefresh and stopRefresh keep at most one timer
     * alive.
     */
    Timer liveTimer;

    NoktaVideoPlayer videoPlayer;
    FrameLayout layoutLivePlayer;
    RelativeLayout layoutLiveLoading, layoutLiveInfo;
    TextView txtLiveStatus, txtLiveTitle, txtViewers;
    ImageView imgClose, imgShare, imgGift, imgGiftLandscape;
    RecyclerView recyclerMessages, recyclerMessagesLandscape;
    LiveListViewMessageAdapter messageAdapter;
    LiveListViewLandscapeMessageAdapter landscapeMessageAdapter;

    /**
     * Holds all messages in order; landscapeMessages is rebuilt from its tail on each addMessage.
     */
    ArrayList<LiveChatItem> messages = new ArrayList<>();
    ArrayList<LiveChatItem> landscapeMessages = new ArrayList<>();
    // The adapters keep this list, so it is filled in place
    ArrayList<ChannelItems> channelItems = new ArrayList<>();

    /**
     * The url now playing; together with streamPlaying it decides whether a refreshed event starts
     * playback again.
     */
    String streamUrl = "";
    String shareText = "";
    boolean chatEnabled = true;
    boolean giftsEnabled = false;
    /**
     * True from playStream until the stream ends or fails; onResume plays only while it is set.
     */
    boolean streamPlaying = false;
    boolean isLandscape = false;
    // Set when the login dialog was opened for a gift, so the gift popup follows the login
    boolean cameFromGift = false;

    /**
     * Builds the request callbacks and takes the shared services from the application.
     */
    public void initialize() {
        // Each callback touches views or adapters, so it moves its work to the UI thread, whatever
        // thread RequestHelper calls it on.
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onLiveEventsFetched(final LiveDetails liveDetails) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLiveDetails(liveDetails);
                    }
                });
            }

            @Override
            public void onChannelItemsFetched(final ArrayList<ChannelItems> items) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both adapters are redrawn because each keeps this same list for its
                        // rows.
                        channelItems.clear();
                        channelItems.addAll(items);
                        messageAdapter.notifyDataSetChanged();
                        landscapeMessageAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onChannelItemAdded(final String itemName, final boolean status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A sent gift shows in the chat as the user's virtual item message
                        if (status) {
                            utils.getGoogleAnalytics().sendEventAnalytics("virtual_live", "item_" + utils.lowerCaseEncode(itemName) + "_sent_succesfully");
                            // Name and avatar fall back to empty strings when storage has none.
                            addMessage(new LiveChatItem(localStorage.getString("belroto_user_name", ""), itemId(itemName),
                                    localStorage.getString("belroto_user_avatar", ""), "belroto", "virtualitem"));
                            requestHelper.fetchAppUser(localStorage.getString("belroto_user_id", ""));
                        }
                    }
                });
            }

            @Override
            public void onBadgePurchased(final String title, final String body, final String image, final String url, final String buttonTitle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VirtualItemUserInterface.showBadgeVirtualPopup(title, body, image, url, buttonTitle, LiveActivity.this, channelItems, requestHelper, isLandscape);
                    }
                });
            }

            @Override
            public void onUserSaved(LeaderboardUser user) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the gift popup only when the login began in showGifts and left an
                        // access token; the flag is cleared first, so a later save does not open
                        // it again.
                        if (cameFromGift && !localStorage.getString("belroto_user_accessToken", "").equals("")) {
                            cameFromGift = false;
                            VirtualItemUserInterface.showVirtualPopup(LiveActivity.this, channelItems, requestHelper, isLandscape);
                        }
                    }
                });
            }
        };

        // Each service is taken from the application only when not yet set, and the request helper
        // is made once, with this listener.
        if (localStorage == null) {
            localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        }
        if (client == null) {
            client = ((PartnerApplication) getApplicationContext()).getClient();
        }
        if (utils == null) {
            utils = ((PartnerApplication) getApplicationContext()).getUtils();
        }
        if (requestHelper == null) {
            requestHelper = new RequestHelper(this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Must run before anything below uses utils, localStorage or requestHelper.
        initialize();
        twitterAuthClient = new TwitterAuthClient();

        layoutLivePlayer = (FrameLayout) findViewById(R.id.layoutLivePlayer);
        videoPlayer = (NoktaVideoPlayer) findViewById(R.id.videoPlayer);
        layoutLiveLoading = (RelativeLayout) findViewById(R.id.layoutLiveLoading);
        layoutLiveInfo = (RelativeLayout) findViewById(R.id.layoutLiveInfo);
        txtLiveStatus = (TextView) findViewById(R.id.txtLiveStatus);
        txtLiveTitle = (TextView) findViewById(R.id.txtLiveTitle);
        txtViewers = (TextView) findViewById(R.id.txtViewers);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgGift = (ImageView) findViewById(R.id.imgGift);
        imgGiftLandscape = (ImageView) findViewById(R.id.imgGiftLandscape);
        recyclerMessages = (RecyclerView) findViewById(R.id.recyclerMessages);
        recyclerMessagesLandscape = (RecyclerView) findViewById(R.id.recyclerMessagesLandscape);

        // Both adapters get the same channelItems list, so filling it in place reaches both.
        messageAdapter = new LiveListViewMessageAdapter(this, R.layout.layout_item_live_message, messages, localStorage, utils, channelItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Rows stack from the bottom, so a short chat sits at the foot of the list and new
        // messages appear last.
        layoutManager.setStackFromEnd(true);
        recyclerMessages.setLayoutManager(layoutManager);
        recyclerMessages.setAdapter(messageAdapter);

        landscapeMessageAdapter = new LiveListViewLandscapeMessageAdapter(this, R.layout.layout_item_live_message_landscape, landscapeMessages, utils, localStorage, channelItems);
        recyclerMessagesLandscape.setLayoutManager(new LinearLayoutManager(this));
        recyclerMessagesLandscape.setAdapter(landscapeMessageAdapter);

        videoPlayer.initializePlayer();
        videoPlayer.initializeCustomPlayer(localStorage);
        // playerListener is a field set at construction, so it already exists here.
        videoPlayer.setListener(playerListener);

        View.OnClickListener giftClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGifts();
            }
        };
        imgGift.setOnClickListener(giftClick);
        imgGiftLandscape.setOnClickListener(giftClick);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.getGoogleAnalytics().sendEventAnalytics("live", "close_by_button");
                finish();
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        utils.getGoogleAnalytics().sendScreenAnalyticsPage("live");

        // The event as the opener saw it; without extras, the one the application holds
        String wholeObject = null;
        String streamStatus = null;
        String ttl = null;
        if (getIntent().getExtras() != null) {
            wholeObject = getIntent().getExtras().getString("wholeObject");
            streamStatus = getIntent().getExtras().getString("streamStatus");
            ttl = getIntent().getExtras().getString("ttl");
        }
        LiveDetails liveDetails = ((PartnerApplication) getApplicationContext()).getLiveDetails();
        // The extras take priority. Only when they carry no wholeObject do all three values come
        // from the application's held event, and with neither source everything stays null.
        if (wholeObject == null && liveDetails != null) {
            wholeObject = liveDetails.getWholeObject();
            streamStatus = liveDetails.getStatus();
            ttl = liveDetails.getTtl();
        }

        // Applied now for the starting layout; showEvent applies it again once it has read the
        // chat and gift flags.
        applyOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        showEvent(wholeObject, streamStatus);
        // The items are needed for the gift ids in chat messages and for the gift popup.
        requestHelper.fetchChannelItems();
        // With no event to show, the first fetch runs at once instead of after one interval.
        startRefresh(ttl, wholeObject == null);
    }

    /**
     * Reads the event: its title, viewers, chat and gift settings and stream; plays the stream when
     * the event is active.
     */
    void showEvent(String wholeObject, String streamStatus) {
        // An absent or unparsable event leaves an empty object, so every opt call below falls back
        // to its default: the app name as title, chat on and gifts off.
        JSONObject event = new JSONObject();
        try {
            if (wholeObject != null) {
                event = new JSONObject(wholeObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject chat = event.optJSONObject("chat");
        JSONObject settings = event.optJSONObject("settings");
        JSONObject stream = event.optJSONObject("stream");
        JSONObject broadcaster = chat != null ? chat.optJSONObject("broadcaster") : null;

        // An event without shareText leaves it empty, and share then sends the app name.
        shareText = event.optString("shareText", "");
        showViewers(event.optString("viewers", ""));
        txtLiveTitle.setText(broadcaster != null ? broadcaster.optString("title", getString(R.string.app_name)) : getString(R.string.app_name));
        // optString turns a boolean into its text, so true and "true" read the same. For example,
        // settings {"comments":"false"} turns the chat off even when chat.enabled is "true".
        chatEnabled = (chat == null || !chat.optString("enabled", "true").equals("false"))
                && (settings == null || !settings.optString("comments", "true").equals("false"));
        // Gifts need virtualItems to be exactly "true" and settings.gifts not to be "false"; an
        // event without virtualItems has no gifts.
        giftsEnabled = event.optString("virtualItems", "false").equals("true")
                && (settings == null || !settings.optString("gifts", "true").equals("false"));

        // The broadcaster's message is added only into an empty list, so refreshes that call
        // showEvent again do not repeat it.
        if (broadcaster != null && messages.isEmpty() && !broadcaster.optString("message", "").equals("")) {
            addMessage(new LiveChatItem(broadcaster.optString("title", ""), broadcaster.optString("message", ""),
                    broadcaster.optString("avatar", ""), "belroto", "broadcaster"));
        }

        // Playback starts only for an active event with a non-empty hls url. It starts again only
        // when nothing is playing or the url has changed.
        if ("active".equals(streamStatus) && stream != null && !stream.optString("hls", "").equals("")) {
            if (!streamPlaying || !stream.optString("hls", "").equals(streamUrl)) {
                playStream(stream.optString("hls", ""));
            }
        } else if (wholeObject != null) {
            // With no event at all (wholeObject null), nothing is ended and the screen waits for
            // the immediate refresh.
            showEnded();
        }
        // Re-applied so the chat list and gift buttons follow the flags just read.
        applyOrientation(isLandscape);
    }

    /**
     * A refreshed event: an active one keeps the stream (starting it again when it had stopped or
     * moved), any other ends it.
     */
    void onLiveDetails(LiveDetails liveDetails) {
        // A null error means no usable answer, so the screen is left as it is; a finishing
        // activity is not updated either.
        if (liveDetails == null || liveDetails.getError() == null || isFinishing()) {
            return;
        }
        // Only error "false" together with status "active" keeps the live going; any other
        // combination ends it.
        if (liveDetails.getError().equals("false") && "active".equals(liveDetails.getStatus())) {
            ((PartnerApplication) getApplicationContext()).setLiveDetails(liveDetails);
            if (liveDetails.getWholeObject() != null) {
                showEvent(liveDetails.getWholeObject(), liveDetails.getStatus());
            }
            // The viewer count comes from the refreshed details, after showEvent may have set it
            // from the raw event.
            showViewers(liveDetails.getViewers());
            // If showEvent has already started this url, streamPlaying and streamUrl now match and
            // no second start happens.
            String hls = liveDetails.getStreamValues() != null ? liveDetails.getStreamValues().get("hls") : null;
            if (hls != null && !hls.equals("") && (!streamPlaying || !hls.equals(streamUrl))) {
                playStream(hls);
            }
        } else {
            ((PartnerApplication) getApplicationContext()).setLiveDetails(null);
            showEnded();
            // Polling stops for good once the event has ended.
            stopRefresh();
        }
    }

    /**
     * streamPlaying is set before playback really starts; the loading view stays until
     * onVideoStarted hides it.
     */
    void playStream(String url) {
        streamUrl = url;
        streamPlaying = true;
        txtLiveStatus.setVisibility(View.GONE);
        layoutLiveLoading.setVisibility(View.VISIBLE);
        videoPlayer.setLiveVideo(url);
    }

    void showEnded() {
        streamPlaying = false;
        videoPlayer.stop();
        layoutLiveLoading.setVisibility(View.GONE);
        txtLiveStatus.setText(R.string.live_ended);
        txtLiveStatus.setVisibility(View.VISIBLE);
        imgGift.setVisibility(View.GONE);
        imgGiftLandscape.setVisibility(View.GONE);
        // Cleared so later calls to applyOrientation keep both gift buttons hidden.
        giftsEnabled = false;
    }

    void showViewers(String viewers) {
        if (viewers == null || viewers.equals("")) {
            txtViewers.setText("");
        } else {
            // The string goes to Utils.formatNumber as it comes, without parsing here.
            txtViewers.setText(getString(R.string.live_viewers, Utils.formatNumber(viewers)));
        }
    }

    /**
     * Polls the live event every ttl (seconds below 1000, else milliseconds); at once when the
     * screen was opened without an event.
     */
    void startRefresh(String ttl, boolean now) {
        // Examples: ttl "30" gives 30 and then 30000 ms; "5000" stays 5000 ms; null, "0", "-5" or
        // "abc" keep 60, which gives 60000 ms.
        long interval = DEFAULT_TTL;
        try {
            if (ttl != null && Long.parseLong(ttl) > 0) {
                interval = Long.parseLong(ttl);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (interval < 1000) {
            interval = interval * 1000;
        }
        // Any earlier timer is cancelled first, so only one polling task runs.
        stopRefresh();
        liveTimer = new Timer();
        // The task runs on the Timer's own thread; the fetched-event callback moves the answer to
        // the UI thread.
        liveTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                requestHelper.fetchLiveDetails(true);
            }
        }, now ? 0 : interval, interval);
    }

    void stopRefresh() {
        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer = null;
        }
    }

    void addMessage(LiveChatItem item) {
        messages.add(item);
        // The portrait list is told of one insert and scrolled to it.
        messageAdapter.notifyItemInserted(messages.size() - 1);
        recyclerMessages.scrollToPosition(messages.size() - 1);
        landscapeMessages.clear();
        // Example: with 7 messages the overlay gets subList(2, 7), the last five; with 3 messages
        // it gets all three.
        landscapeMessages.addAll(messages.subList(Math.max(0, messages.size() - LANDSCAPE_MESSAGES), messages.size()));
        landscapeMessageAdapter.notifyDataSetChanged();
    }

    /**
     * The id of the item with this name, which the chat rows look the gift image up by; the name
     * itself when the items are not known.
     */
    String itemId(String itemName) {
        // A linear search that returns the id of the first item with an equal name.
        for (ChannelItems item : channelItems) {
            if (item.getName().equals(itemName)) {
                return item.getId();
            }
        }
        return itemName;
    }

    void showGifts() {
        // With no stored access token, the login dialog opens instead, and onUserSaved shows the
        // gifts once the login completes.
        if (localStorage.getString("belroto_user_accessToken", "").equals("")) {
            cameFromGift = true;
            LoginUserInterface.show(this, requestHelper, twitterAuthClient, getString(R.string.live_login_for_gift), "all", localStorage);
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("virtual_live", "gift_button_click");
            VirtualItemUserInterface.showVirtualPopup(this, channelItems, requestHelper, isLandscape);
        }
    }

    void share() {
        utils.getGoogleAnalytics().sendEventAnalytics("live", "share_click");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText.equals("") ? getString(R.string.app_name) : shareText);
        startActivity(Intent.createChooser(intent, getString(R.string.live_share)));
    }

    /**
     * Portrait: the stream at 16:9 over the info bar and the chat. Landscape: the stream full
     * screen, with the last messages and the gift button over it.
     */
    void applyOrientation(boolean landscape) {
        isLandscape = landscape;
        // The cast holds only while the player frame's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutLivePlayer.getLayoutParams();
        if (landscape) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutLiveInfo.setVisibility(View.GONE);
            recyclerMessages.setVisibility(View.GONE);
            recyclerMessagesLandscape.setVisibility(chatEnabled ? View.VISIBLE : View.GONE);
            imgGiftLandscape.setVisibility(giftsEnabled ? View.VISIBLE : View.GONE);
            imgGift.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 16:9 from the screen width in whole pixels, e.g. a width of 1080 gives 1080 * 9 / 16
            // = 607.
            params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            layoutLiveInfo.setVisibility(View.VISIBLE);
            // With comments off, the portrait chat is INVISIBLE and keeps its space in the layout,
            // while in landscape it is GONE.
            recyclerMessages.setVisibility(chatEnabled ? View.VISIBLE : View.INVISIBLE);
            recyclerMessagesLandscape.setVisibility(View.GONE);
            imgGiftLandscape.setVisibility(View.GONE);
            imgGift.setVisibility(giftsEnabled ? View.VISIBLE : View.GONE);
        }
        layoutLivePlayer.setLayoutParams(params);
        videoPlayer.setIsFullScreen(landscape);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Because the activity is kept through rotation, this is where each turn of the screen
        // re-lays the views.
        applyOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * A gift popup was closed; a dialog may have brought the status bar back over the
     * full-screen stream.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        applyOrientation(isLandscape);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TWITTER) {
            // Twitter's client gets the result code only when it is RESULT_OK, and 0 otherwise.
            twitterAuthClient.onActivityResult(requestCode, resultCode == RESULT_OK ? resultCode : 0, data);
        }

        if (requestCode == REQUEST_FACEBOOK && resultCode == RESULT_OK) {
            // The token is read from storage after the callback manager has handled the result;
            // nothing is saved when none is stored.
            FacebookLoginHelper.callbackmanager.onActivityResult(requestCode, resultCode, data);
            if (!localStorage.getString("facebook_token", "").equals("")) {
                requestHelper.saveFacebookUserAuth(localStorage.getString("facebook_token", ""));
            }
        }

        if (requestCode == REQUEST_GOOGLE) {
            // Read whatever the result code is; only a successful sign-in with an account sends
            // its id token.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    requestHelper.saveGoogleUserAuth(account.getIdToken());
                }
            }
        }

        // A gift bought in the store is sent on this live
        if (requestCode == REQUEST_PURCHASE && resultCode == RESULT_OK && data != null) {
            try {
                // Any failure while reading the purchase or building the request, including a
                // missing extra, is printed and dropped.
                JSONObject purchaseData = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                String productId = purchaseData.getString("productId");
                // Price, currency and item name come from InAppPurchaseHelper's static fields, and
                // the product id is sent upper-cased.
                purchaseData.put("price_amount_micros", InAppPurchaseHelper.currentItemPriceAmountMicro);
                purchaseData.put("price_currency_code", InAppPurchaseHelper.currentItemPriceCurrency);
                requestHelper.saveChannelItemPurchase(InAppPurchaseHelper.currentItemName, productId.toUpperCase(), "live", "real", purchaseData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        utils.getGemius().sendGemiusSecondTrack();
        // Playback resumes only when a stream was playing, not after it ended or failed.
        if (streamPlaying) {
            videoPlayer.play();
        }
    }

    @Override
    protected void onPause() {
        comScore.onExitForeground();
        // Paused on every pause, even when nothing is playing.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Polling stops first, so no refresh reaches the player after it is released; the logger
        // session ends before the release.
        stopRefresh();
        videoPlayer.endEventLoggerSession();
        videoPlayer.release();
        super.onDestroy();
    }

    private final NoktaVideoPlayer.Listener playerListener = new NoktaVideoPlayer.Listener() {
        @Override
        public void onVideoStarted(long startupMillis, int changed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first frame hides the loading view and status text. The comScore live
                    // url is requested once per start, and a failure there only prints.
                    layoutLiveLoading.setVisibility(View.GONE);
                    txtLiveStatus.setVisibility(View.GONE);
                    utils.getGoogleAnalytics().sendEventAnalytics("live", "live_start");
                    try {
                        new SingleRequestClient(LiveActivity.this).execute(utils.getComScore().comScoreUrlLive());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onPlayerFailed() {
            // Both failure callbacks lead to the same handling.
            onStreamFailed();
        }

        @Override
        public void onVideoError() {
            onStreamFailed();
        }

        @Override
        public void onLiveClicked() {
            // A tap on the landscape stream shows or hides the chat over it
            if (isLandscape && chatEnabled) {
                recyclerMessagesLandscape.setVisibility(recyclerMessagesLandscape.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onExitEnterFullscreen() {
            // Requests the other orientation, and the layout changes when onConfigurationChanged
            // reports it; the requested orientation then stays fixed until requested again.
            setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onShareClicked() {
            share();
        }

        @Override
        public void onMinimizeClicked() {
            finish();
        }

        // The remaining player events have no effect on this screen.
        @Override
        public void onPlayClicked() {
        }

        @Override
        public void onPauseClicked() {
        }

        @Override
        public void onClickHD() {
        }

        @Override
        public void onNextVideoPressed() {
        }

        @Override
        public void onPrerollCompleted() {
        }

        @Override
        public void onVideoCompleted() {
        }

        @Override
        public void onPrerollClicked() {
        }

        @Override
        public void onSkipAdPressed(int duration) {
        }

        @Override
        public void onPrerollStarted(long startupMillis) {
        }

        @Override
        public void onFirstQuartile() {
        }

        @Override
        public void onMidpoint() {
        }

        @Override
        public void onThirdQuartile() {
        }

        @Override
        public void onHashtagClicked() {
        }
    };

    /**
     * The stream broke off: the message shows until the next refresh starts it again.
     */
    void onStreamFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first failure while playing acts; clearing streamPlaying is what lets
                // onLiveDetails call playStream again for the same url.
                if (streamPlaying) {
                    streamPlaying = false;
                    layoutLiveLoading.setVisibility(View.GONE);
                    txtLiveStatus.setText(R.string.live_failed);
                    txtLiveStatus.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

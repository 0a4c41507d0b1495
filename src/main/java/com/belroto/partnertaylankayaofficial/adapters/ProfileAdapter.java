/*
 * Renders a RecyclerView list of mixed objects: a profile header (Profile), a video upload status
 * row (Wall.VideoHeader), and wall posts (Wall.Normal) shown as video, photo or text.
 * getItemViewType maps each object's class to an int, onCreateViewHolder inflates a layout for
 * that int, and ItemViewHolder looks up only that layout's views. onBindViewHolder fills the
 * views, and all three post kinds share prepareWallNormalItem for the header, like count,
 * comments, delete button and click wiring. User actions go out through the Listener set by the
 * parent, while like state and feature switches are read from LocalStorage on every bind.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.belroto.core.adlib.model.Banner320x100;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.models.Profile;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;
import com.belroto.partnertaylankayaofficial.utils.network.wallvideo.SendVideoRequestsTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.acra.ACRA;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ItemViewHolder> {
    /**
     * Stays null until setListener is called, so every callback site checks it first.
     */
    Listener listener;
    Utils utils;
    LocalStorage localStorage;
    Activity activity;
    /**
     * The list is kept by reference, not copied; adapter positions index straight into it, and
     * getItemViewType and onBindViewHolder both read the same index.
     */
    ArrayList<Object> objects;
    /**
     * Set up in the constructor as a US-locale number format whose grouping separator is replaced
     * with '.'.
     */
    DecimalFormat format;
    DecimalFormatSymbols symbols;
    Point size;

    AdView adView;

    AdView adViewSecond;

    LayoutInflater inflater;

    /**
     * A single Animation instance shared by every video row; it is started on the loading image at
     * bind and cleared when that row's player is prepared.
     */
    Animation animation;

    /**
     * Display size in pixels, captured once in the constructor; width is used to scale photo
     * heights.
     */
    int width;
    int height;

    Display display;

    /**
     * Read when a profile row is bound, so a change shows only after that row is bound again.
     */
    boolean viewCoinEnabled;

    RelativeLayout.LayoutParams initialParams;

    /**
     * Adapter-wide fields that every video row writes in its player callbacks; total holds the
     * latest elapsed milliseconds passed to SendVideoRequestsTask.
     */
    long end;
    long total;

    /**
     * Keyed by Integer; clear() empties it.
     */
    HashMap<Integer, WebView> webViewHashMap;

    /**
     * Loaded from assets in the constructor and left null if loading throws, which is why every
     * use checks for null first.
     */
    Typeface tfMedium;
    Typeface tfRegular;

    public void setViewCoinEnabled(boolean viewCoinEnabled) {
        this.viewCoinEnabled = viewCoinEnabled;
    }


    /**
     * Only the map is emptied; the WebView objects themselves get no call here.
     */
    public void clear() {
        // Release the WebView
        webViewHashMap.clear();
    }

    /**
     * Callbacks from list rows to the host; positions passed out are read with getAdapterPosition
     * at click time, not captured at bind.
     */
    public interface Listener {
        void onHateClick(String id);

        void onLikeClick(String id);

        /**
         * Receives the post id, its owner id and the row's current adapter position.
         */
        void onDeleteClick(String id, String userId, int position);

        /**
         * Called from prepareWallNormalItem on every bind of a pinned post, so the same post can
         * be reported again each time it scrolls back into view.
         */
        void onPinnedItemFound(Wall.Normal matchedNormal);

        void onAdFailed(int statusCode);

        /**
         * This adapter passes "pinned" as the item type for posts that carry a redirection.
         */
        void onItemClicked(String itemType, int position);

        /**
         * commentType is "lastComment" when the preview text is tapped and "writeComment" when the
         * comment area is tapped.
         */
        void onCommentClick(Wall.Normal item, String commentType, int position);

        void onVirtualItemClick();

        /**
         * Fired whenever the last position is bound, including rebinds, so the host may receive it
         * more than once for the same end of list.
         */
        void onAtTheEndOfView();
    }

    //Set Listener for the profileAdapter from the parent and the interface will handle inside
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Caches everything bind needs so it is not rebuilt per row: the inflater, the screen size,
     * the blink animation, the number format and the two Roboto typefaces.
     */
    public ProfileAdapter(Activity activity, ArrayList<Object> objects, LocalStorage localStorage, Utils utils) {
        this.objects = objects;
        this.activity = activity;
        this.utils = utils;
        this.localStorage = localStorage;
        this.format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once
        // it is set back on the format on the next step; with grouping, 1234567 would format as
        // 1.234.567.
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);

        inflater = activity.getLayoutInflater();

        webViewHashMap = new HashMap<Integer, WebView>();

        // Fades from opaque to transparent over one second, then reverses, forever, making the
        // video loading image blink until onPrepared clears it.
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // If reading a font throws NullPointerException, construction still completes with the
        // typefaces left null.
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException ex) {
            // The exception is sent to ACRA only when the stored crash reporting setting equals
            // "all"; for any other value it is silently dropped.
            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                ACRA.getErrorReporter().handleException(ex);
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View v;

        ItemViewHolder holder = null;


        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.layout_item_profile, parent, false);
                holder = new ItemViewHolder(v, 0);
                break;
            case 2:
                v = inflater.inflate(R.layout.layout_item_wall_video_status, parent, false);
                holder = new ItemViewHolder(v, 2);
                break;
            case 3://Normal Video
                v = inflater.inflate(R.layout.layout_item_wall_video, parent, false);
                holder = new ItemViewHolder(v, 3);
                break;

            case 4://Normal Photo
                v = inflater.inflate(R.layout.layout_item_wall, parent, false);
                holder = new ItemViewHolder(v, 4);
                break;

            case 5://Normal Text
                v = inflater.inflate(R.layout.layout_item_wall_noimage, parent, false);
                holder = new ItemViewHolder(v, 5);
                break;
        }
        return holder;
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);


    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        switch (holder.type) {
            case 0:


                // Items are read at the bind parameter, so all branches index objects the same
                // way.
                final Profile item = (Profile) objects.get(position);

                //Event Avatar
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imageViewAvatar, item.getAvatar(), 200);


                //Item Points
                String pointsText = "";
                // Any exception from Utils.formatNumber falls back to the plain decimal string, so
                // the points label always gets a value.
                try {
                    pointsText = Utils.formatNumber(String.valueOf(item.getPoints()));
                } catch (Exception ex) {
                    pointsText = String.valueOf(item.getPoints());
                }
                //Item Coin
                String coin = "";
                try {
                    coin = Utils.formatNumber(String.valueOf(item.getCoin()));
                } catch (Exception ex) {
                    coin = String.valueOf(item.getCoin());
                }

                holder.textViewNameTitle.setText(item.getName());
                holder.textViewPosition.setText(pointsText);
                // Coin title and coin count are shown or hidden together.
                if (viewCoinEnabled) {
                    holder.txtCoinTitle.setVisibility(View.VISIBLE);
                    holder.textViewCoinCount.setText(coin);
                    holder.textViewCoinCount.setVisibility(View.VISIBLE);
                } else {
                    holder.txtCoinTitle.setVisibility(View.GONE);
                    holder.textViewCoinCount.setVisibility(View.GONE);
                }


                // A missing setting defaults to "false"; any other value counts as enabled. Both
                // off hides the whole block; otherwise only the disabled section is hidden.
                // Example: leaderboard "true" with virtualItem "false" reaches the last branch and
                // hides just the coin layout.
                if (localStorage.getString("settings.leaderboard.status", "false").equals("false") && localStorage.getString("settings.virtualItem.status", "false").equals("false")) {
                    holder.linearLayoutMain.setVisibility(View.GONE);
                } else if (localStorage.getString("settings.leaderboard.status", "false").equals("false")) {
                    holder.linearLayoutLeaderboard.setVisibility(View.GONE);
                } else if (localStorage.getString("settings.virtualItem.status", "false").equals("false")) {
                    holder.linearLayoutCoin.setVisibility(View.GONE);
                }


                break;
            case 2:
                final Wall.VideoHeader videoHeaderItem = (Wall.VideoHeader) objects.get(position);

                holder.txtViewTitle.setText(videoHeaderItem.getName());
                holder.txtViewTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
                holder.txtViewMessage.setText(videoHeaderItem.getMessage());
                holder.txtViewDate.setText(videoHeaderItem.getDate());

                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, videoHeaderItem.getAvatar(), 50);

                // status true shows the loading drawable, false the upload-failed drawable; the
                // delete icon is always hidden on this row.
                if (videoHeaderItem.status) {
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStatus, R.drawable.ic_video_loading);
                } else {
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStatus, R.drawable.ic_video_upload_failed);
                }
                holder.imgDelete.setVisibility(View.GONE);

                break;
            case 3:
                final Wall.Normal normalVideo = (Wall.Normal) objects.get(position);

                // The video URL is read from the post's video map under the "url" key.
                final Uri videoSource = Uri.parse(normalVideo.getVideo().videoObjectsString.get("url"));

                normalVideo.imgVideoLoading = holder.imgVideoLoading;

                // The blink is started before the URI is set and stops only in onPrepared.
                holder.imgVideoLoading.startAnimation(animation);

                // end is an adapter field shared by every video item; loadStart belongs to this
                // bind. The measured total is the time from setting the URI to onPrepared.
                final long loadStart = Calendar.getInstance().getTimeInMillis();
                if (videoSource != null) {
                    try {
                        holder.imgVideoVolume.setVisibility(View.VISIBLE);
                        holder.imgVideoLoading.setVisibility(View.VISIBLE);
                        holder.layoutVideoView.setVisibility(View.VISIBLE);
                        // No playback controls are attached; sound is toggled through the click
                        // handler set on layoutVideoView in onPrepared.
                        holder.videoView.setMediaController(null);
                        holder.videoView.setVideoURI(videoSource);
                        holder.videoView.requestFocus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Returning true tells MediaPlayer the error was handled, so VideoView shows no
                // error dialog and the completion listener is not called; the loading image keeps
                // blinking.
                holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        return true;
                    }
                });
                // Runs once the stream is ready: records load time, reports a start event, begins
                // muted playback, installs the manual loop, stores the player on the post and
                // wires the mute toggle.
                holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        end = Calendar.getInstance().getTimeInMillis();
                        // Example: loadStart 1000 and prepared at 1750 give total 750 ms, which is
                        // handed to SendVideoRequestsTask.
                        total = end - loadStart;

                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "video/" + normalVideo.getVideo().videoObjectsString.get("id") + "/start");
                        SendVideoRequestsTask videoRequestsTask = new SendVideoRequestsTask(normalVideo.getVideo(), total, activity, utils);
                        videoRequestsTask.execute();
                        // Playback always starts muted and isSoundOn is reset to false, so the
                        // model flag matches the volume-off icon set just below.
                        mp.setVolume(0, 0);
                        normalVideo.isSoundOn = false;
                        mp.start();


                        // Looping is done by seeking to 0 and restarting; every loop counts as a
                        // new start, sending its own analytics event and request task.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                final long loopStart = Calendar.getInstance().getTimeInMillis();
                                mediaPlayer.seekTo(0);

                                mediaPlayer.start();

                                end = Calendar.getInstance().getTimeInMillis();
                                // Here total measures only from loopStart to just after start()
                                // returns, not the original load time.
                                total = end - loopStart;

                                utils.getGoogleAnalytics().sendEventAnalytics("profile", "video/" + normalVideo.getVideo().videoObjectsString.get("id") + "/start");
                                SendVideoRequestsTask videoRequestsTask = new SendVideoRequestsTask(normalVideo.getVideo(), total, activity, utils);
                                videoRequestsTask.execute();
                            }
                        });
                        // The prepared player is kept on the post model.
                        normalVideo.mediaPlayer = mp;

                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_off);
                        holder.imgVideoLoading.clearAnimation();
                        holder.imgVideoLoading.setVisibility(View.GONE);

                        holder.layoutVideoView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {

                                    // The toggle reads the model flag, not the player, so the
                                    // flag, volume and icon must change together in each branch.
                                    if (!normalVideo.isSoundOn) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "video_sound_on");
                                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_on);
                                        mp.setVolume(1, 1);
                                        normalVideo.isSoundOn = true;
                                    } else {
                                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "video_sound_off");
                                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_off);
                                        mp.setVolume(0, 0);
                                        normalVideo.isSoundOn = false;
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });


                    }
                });
                // The shared post header, likes and comments are filled after the video-specific
                // setup.
                prepareWallNormalItem(holder, normalVideo);

                break;
            case 4:
                final Wall.Normal normal = (Wall.Normal) objects.get(position);
                // A ratio below 1 gets a fixed 350 dp height; otherwise the height is screen width
                // divided by the ratio. Example: width 1080 and ratio 1.5 give 720 px; ratio 1
                // gives 1080 px.
                if (normal.getRatio() < 1) {

                    holder.imgPicture.getLayoutParams().height = (int) utils.pxFromDp(activity, 350);

                } else {
                    double photoHeight = (double) width / normal.getRatio();

                    holder.imgPicture.getLayoutParams().height = (int) photoHeight;
                }

                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgPicture, normal.getImage());

                prepareWallNormalItem(holder, normal);
                break;

            case 5:
                // Text posts have no media of their own and use only the shared post setup.
                prepareWallNormalItem(holder, (Wall.Normal) objects.get(position));
                break;
        }

        if (objects != null) {
            // True only for the final index; e.g. with 20 objects, binding position 19 calls
            // onAtTheEndOfView.
            if (position + 1 == objects.size() && listener != null) {
                listener.onAtTheEndOfView();
            }
        }

    }

    /**
     * return size of the objects
     */
    @Override
    public int getItemCount() {
        return objects
                .size();
    }

    @Override
    public int getItemViewType(int position) {
        // Profile maps to 0, VideoHeader to 2, a Normal post with a video to 3, a Normal whose
        // image is not the literal string "null" to 4 and any other Normal to 5; the three banner
        // classes map to 6, 7 and 9 and anything else to -1. Example: a Normal with no video and
        // image "null" yields 5.
        return objects
                .get(position) instanceof Profile ? 0 : objects.get(position) instanceof Wall.VideoHeader ? 2 : objects
                .get(position) instanceof Wall.Normal ? (((Wall.Normal) objects.get(position)).getVideo() != null ? 3
                : !((Wall.Normal) objects.get(position)).getImage().equals("null") ? 4 : 5)
                : objects.get(position) instanceof GoogleBanner300x250 ? 6 : objects.get(position) instanceof Banner320x100 ? 7
                : objects.get(position) instanceof GoogleBanner300x250Bottom ? 9
                : -1;
    }


    /**
     * Holds the views for one row type; only the fields used by that type are looked up in the
     * constructor, and the rest stay null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fixed at creation from the view type; onBindViewHolder switches on it rather than
         * re-checking the object.
         */
        int type = 0;

        ImageView imageViewAvatar;
        TextView textViewNameTitle;
        TextView textViewPosition;
        TextView textViewCoinCount;
        LinearLayout linearLayoutMain;
        LinearLayout linearLayoutLeaderboard;
        LinearLayout linearLayoutCoin;
        TextView txtCoinTitle;


        RelativeLayout mainLayout;
        RelativeLayout layoutIndicator;
        TextView txtViewTitle;
        TextView txtViewMessage;

        ImageView imgDelete;

        TextView txtViewLikeCount;


        ImageView imgIndicator;
        ImageView imgPartnerLike;
        ImageView imgSecondIndicator;

        RelativeLayout clickPhotoLayout;
        RelativeLayout clickMessageLayout;
        RelativeLayout clickVirtualLayout;
        RelativeLayout clickVideoLayout;
        TextView txtViewDate;

        ImageView imgAvatar;
        ImageView imgStatus;

        LinearLayout secondLayoutHeader;

        TextView txtTitle;
        TextView txtMessage;

        LinearLayout layoutVideoView;
        VideoView videoView;
        ImageView imgVideoLoading;
        ImageView imgVideoVolume;

        ImageView imgGift;
        ImageView imgLike;
        RelativeLayout likeLayout;
        RelativeLayout commentLayout;
        TextView txtViewComment;
        TextView txtViewLastComment;
        ImageView imgComment;
        RelativeLayout layoutLastComment;
        ImageView imgBadge;


        ImageView imgAvatarLastComment;
        ImageView imgBadgeLastComment;
        /**
         * A fresh token is stored on each bind, so a layout listener from an earlier bind can tell
         * it is stale.
         */
        Object lastCommentBind;

        ImageView imgPicture;

        WebView webViewBanner;

        /**
         * The layout was inflated for viewType, so each case looks up only IDs that layout is
         * expected to contain.
         */
        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            type = viewType;

            switch (type) {
                case 0:
                    imageViewAvatar = (ImageView) itemView.findViewById(R.id.imageViewAvatar);
                    textViewNameTitle = (TextView) itemView.findViewById(R.id.textViewNameTitle);
                    textViewPosition = (TextView) itemView.findViewById(R.id.textViewPosition);
                    textViewCoinCount = (TextView) itemView.findViewById(R.id.textViewCoinCount);

                    linearLayoutMain = (LinearLayout) itemView.findViewById(R.id.linearLayoutMain);

                    linearLayoutLeaderboard = (LinearLayout) itemView.findViewById(R.id.linearLayoutLeaderboard);
                    linearLayoutCoin = (LinearLayout) itemView.findViewById(R.id.linearLayoutCoin);

                    txtCoinTitle = (TextView) itemView.findViewById(R.id.txtCoinTitle);
                    break;
                case 2:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    // The status row's main layout is forced visible whenever the holder is
                    // created.
                    mainLayout.setVisibility(View.VISIBLE);

                    layoutIndicator = (RelativeLayout) itemView.findViewById(R.id.layoutIndicator);

                    txtViewTitle = (TextView) itemView.findViewById(R.id.txtViewTitle);
                    txtViewMessage = (TextView) itemView.findViewById(R.id.txtViewMessage);
                    txtViewDate = (TextView) itemView.findViewById(R.id.txtViewDate);

                    imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
                    imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
                    imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
                    break;
                case 3:
                    // There is no break after the video views, so control falls into the shared
                    // post setup below.
                    layoutVideoView = (LinearLayout) itemView.findViewById(R.id.layoutVideoView);

                    videoView = (VideoView) itemView.findViewById(R.id.videoView);

                    imgVideoLoading = (ImageView) itemView.findViewById(R.id.imgVideoLoading);

                    imgVideoVolume = (ImageView) itemView.findViewById(R.id.imgVideoVolume);
                case 5:
                case 4:
                    // Needed because video and text holders also reach this code, and only the
                    // photo layout has imgPicture.
                    if (type == 4) {
                        imgPicture = (ImageView) itemView.findViewById(R.id.imgPicture);
                    }
                    initializeWallNormalItem(this, itemView);
                    break;
            }

        }

    }


    /**
     * Looks up the views shared by the video, photo and text post layouts; each of those layouts
     * must contain these IDs, because prepareWallNormalItem uses these fields without null checks.
     */
    public void initializeWallNormalItem(ItemViewHolder holder, View itemView) {
        holder.mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

        holder.imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);

        holder.imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
        holder.likeLayout = (RelativeLayout) itemView.findViewById(R.id.likeLayout);

        holder.imgGift = (ImageView) itemView.findViewById(R.id.imgGift);
        holder.commentLayout = (RelativeLayout) itemView.findViewById(R.id.commentLayout);


        holder.layoutLastComment = (RelativeLayout) itemView.findViewById(R.id.layoutLastComment);
        holder.imgComment = (ImageView) itemView.findViewById(R.id.imgComment);

        holder.imgAvatarLastComment = (ImageView) itemView.findViewById(R.id.imgAvatarLastComment);
        holder.txtViewComment = (TextView) itemView.findViewById(R.id.txtViewComment);
        holder.txtViewLastComment = (TextView) itemView.findViewById(R.id.txtViewLastComment);


        holder.imgBadge = (ImageView) itemView.findViewById(R.id.imgBadge);

        holder.layoutIndicator = (RelativeLayout) itemView.findViewById(R.id.layoutIndicator);

        holder.imgIndicator = (ImageView) itemView.findViewById(R.id.imgIndicator);
        holder.imgPartnerLike = (ImageView) itemView.findViewById(R.id.imgPartnerLike);
        holder.imgSecondIndicator = (ImageView) itemView.findViewById(R.id.imgSecondIndicator);


        holder.txtViewTitle = (TextView) itemView.findViewById(R.id.txtViewTitle);
        holder.txtViewMessage = (TextView) itemView.findViewById(R.id.txtViewMessage);
        holder.txtViewDate = (TextView) itemView.findViewById(R.id.txtViewDate);

        holder.imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
        holder.txtViewLikeCount = (TextView) itemView.findViewById(R.id.txtViewLikeCount);
        holder.imgBadgeLastComment = (ImageView) itemView.findViewById(R.id.imgBadgeLastComment);

        // The banner WebView is found under the adWebView ID.
        holder.webViewBanner = (WebView) itemView.findViewById(R.id.adWebView);

    }


    /**
     * Prepare wall normal item for video, photo, photo + text and text content item.
     */
    public void prepareWallNormalItem(final ItemViewHolder holder, final Wall.Normal normal) {
        // Runs on every bind of a pinned post, not once per post.
        if (normal.isPinned() && listener != null) {
            listener.onPinnedItemFound(normal);
        }

        if (normal.isPinned()) {
            holder.imgSecondIndicator.setVisibility(View.VISIBLE);

            // "ad" shows ic_pinned and "partner" shows ic_userpinned; any other pinned string
            // leaves the indicator's current image as it is.
            if (normal.getPinnedString().equals("ad")) {
                holder.imgSecondIndicator.setImageResource(R.drawable.ic_pinned);
            } else if (normal.getPinnedString().equals("partner")) {
                holder.imgSecondIndicator.setImageResource(R.drawable.ic_userpinned);
            }
        } else {
            holder.imgSecondIndicator.setVisibility(View.GONE);
        }

        if (normal.isLikedByPartner()) {
            holder.imgIndicator.setVisibility(View.VISIBLE);
            holder.imgPartnerLike.setVisibility(View.VISIBLE);
        } else {
            holder.imgIndicator.setVisibility(View.GONE);
            holder.imgPartnerLike.setVisibility(View.GONE);
        }

        // The delete button shows only when the post's user id equals the stored belroto_user_id.
        if (normal.getUserid().equals(localStorage.getString("belroto_user_id",
                                                             ""))) {
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at click time, so it reflects later inserts and
                        // removals; RecyclerView gives NO_POSITION (-1) if the row is no longer in
                        // the adapter.
                        listener.onDeleteClick(normal.getId(), normal.getUserid(), holder
                                .getAdapterPosition());
                    }
                }
            });
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }

        // Only "post" and "gift" change the gift icon; other types leave its visibility as it was.
        if (normal.getType().equals("post")) {
            holder.imgGift.setVisibility(View.GONE);
        } else if (normal.getType().equals("gift")) {
            holder.imgGift.setVisibility(View.VISIBLE);
        }

        // Any exception while loading the avatar or badge is printed and swallowed, so the rest of
        // the bind still runs.
        try {

            // An avatar stored as the literal string "null" is not loaded.
            if (!normal.getAvatar().equals("null")) {
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, normal.getAvatar(), 50);
            }


            if (normal.getBadge() != null) {
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, normal.getBadge().getImage());
                holder.imgBadge.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                holder.imgBadge.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This bind's token; the layout listener below compares it with holder.lastCommentBind to
        // detect that the holder was rebound.
        final Object lastCommentBind = new Object();
        holder.lastCommentBind = lastCommentBind;
        // The comment area appears only when the settings.wall.comment setting is exactly "true".
        if (localStorage.getString("settings.wall.comment", "").equals("true")) {
            holder.commentLayout.setVisibility(View.VISIBLE);

            if (normal.commentNormal == null) {
                holder.layoutLastComment.setVisibility(View.GONE);
            } else {
                holder.layoutLastComment.setVisibility(View.VISIBLE);

                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatarLastComment, normal.commentNormal.getUserAvatar(), 50);


                if (normal.commentNormal.getBadge() != null) {
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgBadgeLastComment, normal.commentNormal.getBadge().getImage(), 50);
                    holder.imgBadgeLastComment.setVisibility(View.VISIBLE);
                } else {
                    holder.imgBadgeLastComment.setVisibility(View.INVISIBLE);
                }
                if (tfRegular != null)
                    holder.txtViewLastComment.setTypeface(tfRegular);


                final String defaultText = "<strong>" + normal.commentNormal.getUserName() + "</strong> " + normal.commentNormal
                        .getComment();

                holder.txtViewLastComment.setText(defaultText);
                // Colored with the stored "color" setting, defaulting to "red", and ending with
                // the total count; e.g. 12 comments give "(12) »" after the localized label.
                final String seeAllCommentsText = "<font color=\"" + localStorage.getString("color", "red")
                        + "\"> " + activity.getResources().getString(R.string.txt_see_comments) + " (" + normal.getTotalComments() + ") »</font>";


                Spanned html;
                // FROM_HTML_MODE_LEGACY is used from Android N; older versions only have the
                // single-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    html = Html.fromHtml((defaultText + seeAllCommentsText), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    html = Html.fromHtml(defaultText + seeAllCommentsText);
                }


                holder.txtViewLastComment.setText(html);
                try {
                    // The listener is added on every bind and removes itself on its next layout
                    // once the holder has been bound again.
                    holder.txtViewLastComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Until the holder is rebound, this listener stays registered and
                            // recomputes the text on every layout pass.
                            if (holder.lastCommentBind != lastCommentBind) {
                                holder.txtViewLastComment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                return;
                            }
                            Layout layout = holder.txtViewLastComment.getLayout();
                            // The ellipsis start of the second line, added to that line's start,
                            // gives the character index where visible text ends. Zero means that
                            // line is not cut, and the full text is kept.
                            int ellipsisCount = layout.getEllipsisStart(1);

                            String text = normal.commentNormal.getUserName() + " " + normal.commentNormal
                                    .getComment();

                            Spanned html;
                            // Plain form of the suffix, used only to measure how many characters
                            // it needs; the colored HTML suffix is what gets displayed.
                            String seeAllComments = " " + activity.getResources().getString(R.string.txt_see_comments) + " (" + normal.getTotalComments() + ") »";

                            try {
                                if (ellipsisCount != 0) {
                                    // Cut the comment so the "see comments" suffix fits before the ellipsis
                                    String leftText = text.substring(0, layout.getLineStart(1) + ellipsisCount - 1 - seeAllComments.length());

                                    int endAt = text.length() - leftText.length();

                                    String commentText = "<strong>" + normal.commentNormal.getUserName() + "</strong> " + normal.commentNormal
                                            .getComment();

                                    String endText = commentText.substring(0, commentText.length() - endAt);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        html = Html.fromHtml(endText + seeAllCommentsText, Html.FROM_HTML_MODE_LEGACY);
                                    } else {
                                        html = Html.fromHtml(endText + seeAllCommentsText);
                                    }
                                    holder.txtViewLastComment.setText(html);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                holder.txtViewLastComment.setText(Html.fromHtml(defaultText + seeAllCommentsText));
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Tapping the preview reports the post as "lastComment" with the row's current
                // position.
                holder.txtViewLastComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCommentClick(normal, "lastComment", holder.getAdapterPosition());
                        }
                    }
                });
            }
            // Tapping the comment area reports "writeComment", whether or not a preview exists.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCommentClick(normal, "writeComment", holder.getAdapterPosition());
                    }
                }
            });
        } else {
            // With comments disabled, the preview is hidden along with the comment area.
            holder.commentLayout.setVisibility(View.GONE);
            holder.layoutLastComment.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                                                                                                .LayoutParams.WRAP_CONTENT,
                                                                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(Math.round(utils.pxFromDp(activity, 10)), Math.round(utils.pxFromDp(activity, 10)), Math.round(utils.pxFromDp(activity, 10)), 0);


        }

        // Fonts are applied only if they loaded in the constructor.
        if (tfMedium != null) {
            holder.txtViewTitle.setTypeface(tfMedium);
        }

        if (tfRegular != null) {
            holder.txtViewDate.setTypeface(tfRegular);
            holder.txtViewMessage.setTypeface(tfRegular);
            holder.txtViewLikeCount.setTypeface(tfRegular);
        }

        holder.txtViewTitle.setText(normal.getName());
        holder.txtViewTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        holder.txtViewMessage.setText(normal.getMessage());

        holder.txtViewDate.setText(normal.getDate());

        // A formatted count of at most five characters is padded on the right with spaces to five,
        // e.g. "12" becomes "12" plus three spaces. Longer text keeps up to one character after
        // the first '.', drops ".0" and adds "B": "1.234.567" becomes "1.2B" and "2.034.000"
        // becomes "2B".
        if (Utils.formatNumber(normal
                                       .getLikes()).length() < 5 || (Utils.formatNumber(normal
                                                                                                                                         .getLikes()).length() == 5)) {
            int firstOrLast = 5 - Utils.formatNumber(normal.getLikes()).length();

            String like = Utils.formatNumber(normal.getLikes());
            for (int i = 0; i < firstOrLast; i++) {
                like += " ";
            }
            holder.txtViewLikeCount.setText(like);

        } else {
            String likeB = Utils.formatNumber(normal.getLikes());
            String like = likeB.substring(0, likeB.indexOf(".") + 2);

            if (like.contains(".0")) {
                like = like.replace(".0", "");
            }
            like += "B";

            holder.txtViewLikeCount.setText(like);


        }


        // Like state comes from the key post id + "_like": with no stored value the post counts as
        // unliked, in grey with the unlike icon; any stored value counts as liked, in red with the
        // like icon. The model's liked flag is overwritten to match.
        if (localStorage.getString(normal.getId() + "_like",
                                   "").equals("")) {
            normal.setLiked(false);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
        } else {
            normal.setLiked(true);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
        }

        /*+----------------+
           | Like & UnLike !|
           +--------------- +*/
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (localStorage.getString("belroto_user_id", "").equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "Paylaşımı beğenebilmek için\nsosyal medya hesaplarınızı kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                } else {
                    if (listener != null) {

                        listener.onLikeClick(normal.getId());

                    }

                    if (normal.isLiked()) {
                        // Counts shown with the "B" suffix are not recomputed; only color, icon
                        // and the stored flag change.
                        if (!holder.txtViewLikeCount.getText().toString().contains("B")) {
                            // Padding spaces and '.' or ',' separators are stripped before
                            // parsing, e.g. "1.234" becomes 1234.
                            String likeText = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int count = Integer.parseInt(likeText);

                            // The count never goes below zero; at zero only the color, icon and
                            // flag change.
                            if (count != 0) {
                                count--;

                                // Writing the new count back to the model makes a later rebind
                                // show it instead of the old value.
                                normal.setLikes(String.valueOf(count));


                                // Counts shorter than four formatted characters are padded with
                                // spaces to four, e.g. 9 becomes "9" plus three spaces.
                                if (Utils.formatNumber(String.valueOf(count)).length() < 4) {
                                    int increaseCount = 4 - Utils.formatNumber(String.valueOf(count)).length();
                                    String like = Utils.formatNumber(String.valueOf(count));
                                    for (int i = 0; i < increaseCount; i++) {
                                        like += " ";
                                    }
                                    holder.txtViewLikeCount.setText(like);
                                } else {
                                    holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(count)));
                                }

                            }
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                        normal.setLiked(false);
                        // Removing the key makes the next bind read the post as unliked.
                        localStorage.remove(normal.getId() + "_like");
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "unlike");

                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);

                    } else {
                        if (!holder.txtViewLikeCount.getText().toString().contains("B")) {
                            String likeText = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int count = Integer.parseInt(likeText);
                            count++;
                            normal.setLikes(String.valueOf(count));
                            if (Utils.formatNumber(String.valueOf(count)).length() < 4) {
                                int increaseCount = 4 - Utils.formatNumber(String.valueOf(count)).length();
                                String like = Utils.formatNumber(String.valueOf(count));
                                for (int i = 0; i < increaseCount; i++) {
                                    like += " ";
                                }
                                holder.txtViewLikeCount.setText(like);
                            } else {
                                holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(count)));
                            }
                        }

                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
                        normal.setLiked(true);
                        // Any stored value marks the post liked on later binds; "liked" is what is
                        // written.
                        localStorage.save(normal.getId() + "_like", "liked");
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "like");

                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
                    }
                }
            }
        });


        // A redirection that is present and not the literal string "null" makes the avatar, title,
        // message and photo report "pinned" clicks; otherwise their listeners are cleared so a
        // recycled holder keeps no handlers from an earlier post.
        if (normal.getRedirection() != null) {
            if (!normal.getRedirection().equals("null")) {

                // Hides the delete button even for the user's own post, overriding the earlier
                // ownership check because it runs later.
                if (normal.getView() != null) {
                    holder.imgDelete.setVisibility(View.GONE);
                }

                holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                        }
                    }
                });

                holder.txtViewTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                        }
                    }
                });
                holder.txtViewMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                        }
                    }
                });

                // Only photo holders have imgPicture; it is null for video and text rows.
                if (holder.imgPicture != null) {
                    holder.imgPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemClicked("pinned", holder.getAdapterPosition());
                            }
                        }
                    });
                }

            } else {

                holder.imgAvatar.setOnClickListener(null);

                holder.txtViewTitle.setOnClickListener(null);
                holder.txtViewMessage.setOnClickListener(null);

                if (holder.imgPicture != null) {
                    holder.imgPicture.setOnClickListener(null);
                }
            }
        } else {

            holder.imgAvatar.setOnClickListener(null);

            holder.txtViewTitle.setOnClickListener(null);
            holder.txtViewMessage.setOnClickListener(null);
            if (holder.imgPicture != null) {
                holder.imgPicture.setOnClickListener(null);
            }
        }
    }

}

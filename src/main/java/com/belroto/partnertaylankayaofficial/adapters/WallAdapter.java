/*
 * Feeds a RecyclerView with a mixed list of wall entries and ad slots. The entries are headers,
 * upload-status rows, video posts, image posts and text posts. getItemViewType picks a layout for
 * each entry by its class, and onBindViewHolder fills it. ItemViewHolder looks up only the views
 * its type needs when it is created, and the three post types share prepareWallNormalItem. Delete,
 * comment, like, header and pinned clicks go to the single Listener from setListener, which also
 * hears when the last row is bound, while profile taps open ProfileActivity directly. Settings in
 * LocalStorage decide which header bar, comment area and video button appear, and the same storage
 * keeps each post's like flag under its id.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import android.widget.ProgressBar;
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
import com.belroto.partnertaylankayaofficial.activities.ProfileActivity;
import com.belroto.partnertaylankayaofficial.models.Wall;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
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

/**
 * Positions map one-to-one onto objects. The list is held by reference, so changes the caller
 * makes to it appear here once the RecyclerView is notified.
 */
public class WallAdapter extends RecyclerView.Adapter<WallAdapter.ItemViewHolder> {

    /**
     * Labels handed to AdViewHelper to tell the top and the bottom Google ad slot apart.
     */
    private static final String ITEM_WALL_ADS = "Wall 1";
    private static final String ITEM_WALL_ADS_SECOND = "Wall 2";
    /**
     * Helper for the GoogleBanner300x250 slot. It is created on the first bind of a type 6 row and
     * reused until invalidateAdsIfNeeded drops it as expired. There is one field, so only a type 6
     * row bound while it is null gets an ad loaded.
     */
    AdViewHelper adViewHelper;
    /**
     * Same role as adViewHelper, for the GoogleBanner300x250Bottom slot bound as type 9.
     */
    AdViewHelper adViewHelperSecond;
    /**
     * Holds Wall.Header, Wall.VideoHeader, Wall.Normal and the three ad models; getItemViewType
     * decides the row type by runtime class.
     */
    ArrayList<Object> objects;
    Utils utils;
    LocalStorage localStorage;
    DecimalFormat format;
    DecimalFormatSymbols symbols;
    LayoutInflater inflater;
    /**
     * Banner WebViews already loaded, keyed by adapter position, so rebinding a type 7 row does
     * not reload its page.
     */
    HashMap<Integer, WebView> webViewHashMap;
    /**
     * Shared by every video callback. Each onPrepared or loop restart overwrites them just before
     * sending, so they only hold the latest measurement.
     */
    long end;
    long total;
    Animation animation;
    Display display;
    Point size;
    /**
     * Screen size in pixels, read once in the constructor; width scales the height of type 4
     * images.
     */
    int width, height;
    /**
     * Null when loading the font assets throws; every use checks for null and otherwise keeps the
     * layout's own font.
     */
    Typeface tfMedium, tfRegular;
    RelativeLayout.LayoutParams initialParams;

    Activity activity;
    /**
     * May be null, and every call site checks it first. The same instance is passed on to
     * AdGoogleLoader and AdViewHelper.
     */
    Listener listener;

    public WallAdapter(Activity _activity, ArrayList<Object> _objects, LocalStorage _localStorage, Utils _utils){
        objects = _objects;
        activity = _activity;
        utils = _utils;
        localStorage = _localStorage;
        // A US DecimalFormat with its grouping separator changed to '.', so grouped output of
        // 1234567 would read 1.234.567.
        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once
        // the symbols are set back on the format.
        format.setDecimalFormatSymbols(symbols);

        inflater = _activity.getLayoutInflater();
        webViewHashMap = new HashMap<>();
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        // With INFINITE repeats in REVERSE mode the icon fades out over one second and back in
        // over the next, pulsing until clearAnimation is called in onPrepared.
        animation.setRepeatMode(Animation.REVERSE);
        display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // If only the second load throws, tfMedium keeps the font already assigned and only
        // tfRegular stays null.
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException ex) {
            // The exception reaches ACRA only when the stored crash reporting setting is exactly
            // "all"; otherwise it is dropped without a report.
            if (!_localStorage.getString("settings.crashReporting.url", "").equals("")
                    && _localStorage.getString("settings.crashReporting.url", "").equals("all"))
                ACRA.getErrorReporter().handleException(ex);
        }
    }

    /**
     * Forgets the cached banner WebViews, so each type 7 row loads its page again on its next
     * bind. The Google ad helpers are left alone; invalidateAdsIfNeeded deals with those.
     */
    public void clear(){
        webViewHashMap.clear();
    }

    /**
     * Can be set or replaced at any time, because click handlers read this field when they fire,
     * not when they are created.
     */
    public void setListener(Listener _listener){
        listener = _listener;
    }

    /**
     * Returns the helper matching the ad class at this position. Returns null for an out-of-range
     * position, a non-Google entry, or a slot whose helper was never created or has been
     * invalidated.
     */
    public AdViewHelper getAdViewHelperForPosition(int position){
        if(position >= 0 && position < objects.size()){
            if(objects.get(position) instanceof GoogleBanner300x250)
                return adViewHelper;
            else if(objects.get(position) instanceof  GoogleBanner300x250Bottom)
                return adViewHelperSecond;
        }

        return null;
    }

    /**
     * Drops any helper whose ad has expired, so the next bind of its slot in case 6 or 9 creates a
     * fresh loader. A helper that is still valid is kept and its ad is not reloaded.
     */
    public void invalidateAdsIfNeeded(){
        if(adViewHelper != null){
            if(adViewHelper.isExpired()){
                adViewHelper = null;
            }
        }

        if(adViewHelperSecond != null){
            if(adViewHelperSecond.isExpired()){
                adViewHelperSecond = null;
            }
        }
    }

    /**
     * Inflates the layout for the type from getItemViewType and lets ItemViewHolder look up the
     * views. A type with no case here, such as -1, leaves viewHolder null and returns null.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ItemViewHolder viewHolder = null;
        switch (viewType){
            case 0://wall header small
                view = inflater.inflate(R.layout.layout_item_wall_header_small, parent, false);
                viewHolder = new ItemViewHolder(view, 0);
                break;
            case 1://wall header
                view = inflater.inflate(R.layout.layout_item_wall_header_big, parent, false);
                viewHolder = new ItemViewHolder(view, 1);
                break;
            case 2://wall video status
                view = inflater.inflate(R.layout.layout_item_wall_video_status, parent, false);
                viewHolder = new ItemViewHolder(view, 2);
                break;
            case 3://wall video
                view = inflater.inflate(R.layout.layout_item_wall_video, parent, false);
                viewHolder = new ItemViewHolder(view, 3);
                break;
            case 4://wall normal with image
                view = inflater.inflate(R.layout.layout_item_wall, parent, false);
                viewHolder = new ItemViewHolder(view, 4);
                break;
            case 5://wall normal without image
                view = inflater.inflate(R.layout.layout_item_wall_noimage, parent, false);
                viewHolder = new ItemViewHolder(view, 5);
                break;
            case 6://google ads 300x250
                view = inflater.inflate(R.layout.layout_item_adbanner_google, parent, false);
                viewHolder = new ItemViewHolder(view, 6);
                break;
            case 7://normal ads 320x100
                view = inflater.inflate(R.layout.layout_item_adbanner, parent, false);
                viewHolder = new ItemViewHolder(view, 7);
                break;
            // The bottom slot reuses the Google banner layout and is told apart from type 6 only
            // by its type number.
            case 9://google ads 300x250 (bottom)
                view = inflater.inflate(R.layout.layout_item_adbanner_google, parent, false);
                viewHolder = new ItemViewHolder(view, 9);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Dispatches on the holder's stored type, which matches getItemViewType for this position
     * because RecyclerView binds a holder only at positions of the type it was created for. Ad
     * rows load their ad on the first bind only, and later binds leave the loaded views as they
     * are.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        switch(holder.type){
            case 0:
                // The small header carries no title or message, only the action buttons.
                prepareWallHeaderClickListeners(holder);
                break;

            case 1://wall header
                final Wall.Header header = (Wall.Header)objects.get(position);
                if(tfMedium != null)
                    holder.txtTitle.setTypeface(tfMedium);
                if(tfRegular != null)
                    holder.txtMessage.setTypeface(tfRegular);
                holder.txtTitle.setText(header.getHashtag());
                holder.txtMessage.setText(header.getMessage());
                // Listeners are set again on every bind; the clicked position is read from the
                // holder when the click happens.
                prepareWallHeaderClickListeners(holder);
                break;

            case 2://wall video status
                // Row for an upload: status true shows the loading icon, false shows the failure
                // icon.
                final Wall.VideoHeader videoHeader = (Wall.VideoHeader)objects.get(position);
                holder.txtViewTitle.setText(videoHeader.getName());
                holder.txtViewTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
                holder.txtViewMessage.setText(videoHeader.getMessage());
                holder.txtViewDate.setText(videoHeader.getDate());
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, videoHeader.getAvatar(), 50);

                if(videoHeader.status){
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStatus, R.drawable.ic_video_loading);
                }else{
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStatus, R.drawable.ic_video_upload_failed);
                }

                // Status rows never offer delete.
                holder.imgDelete.setVisibility(View.GONE);
                break;

            case 3://wall video
                // Type 3 guarantees getVideo() is non-null, because getItemViewType only returns 3
                // then; the "url" entry of its string map is the video source.
                final Wall.Normal video = (Wall.Normal) objects.get(position);
                Uri videoUri = Uri.parse(video.getVideo().videoObjectsString.get("url"));
                // The item keeps a reference to the loading icon of the holder it was last bound
                // to.
                video.imgVideoLoading = holder.imgVideoLoading;
                holder.imgVideoLoading.startAnimation(animation);
                // Marks when loading of this video starts, so onPrepared can report the
                // preparation time in milliseconds. Each bind keeps its own loadStart, so
                // overlapping video binds do not overwrite each other.
                final long loadStart = Calendar.getInstance().getTimeInMillis();
                if (videoUri != null) {
                    // A failure while setting the source is printed and the bind goes on, so the
                    // listeners below are still installed.
                    try{
                        holder.imgVideoVolume.setVisibility(View.VISIBLE);
                        holder.imgVideoLoading.setVisibility(View.VISIBLE);
                        holder.layoutVideoView.setVisibility(View.VISIBLE);
                        holder.videoView.setMediaController(null);
                        holder.videoView.setVideoURI(videoUri);
                        holder.videoView.requestFocus();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog of its own. The loading icon keeps pulsing, since only onPrepared
                        // clears it.
                        return true;
                    }
                });

                // Runs once the source is ready. It reports the load time, starts playback muted,
                // installs looping and the sound toggle, then hides the loading icon.
                holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        end = Calendar.getInstance().getTimeInMillis();
                        // Time from this bind until the player is ready; for example, a bind at
                        // 10000 ms and onPrepared at 12350 ms give 2350 ms.
                        total = (end - loadStart);
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "video/" + video.getVideo().videoObjectsString.get("id") + "/start");
                        // Each start, including every loop below, sends its own analytics event
                        // and request with the measured time.
                        new SendVideoRequestsTask(video.getVideo(), total, activity, utils).execute();
                        // Playback always begins muted, and isSoundOn is reset to match whatever
                        // the item held from an earlier bind.
                        mediaPlayer.setVolume(0, 0);
                        video.isSoundOn = false;
                        mediaPlayer.start();
                        // Loops the video by hand: on completion it seeks to the start and plays
                        // again.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                final long loopStart = Calendar.getInstance().getTimeInMillis();
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                                end = Calendar.getInstance().getTimeInMillis();
                                // Here total covers only the seekTo and start calls around the
                                // restart, not a fresh load of the source.
                                total = (end - loopStart);
                                utils.getGoogleAnalytics().sendEventAnalytics("wall", "video/" + video.getVideo().videoObjectsString.get("id") + "/start");
                                new SendVideoRequestsTask(video.getVideo(), total, activity, utils).execute();
                            }
                        });

                        // The prepared player is stored on the item.
                        video.mediaPlayer = mediaPlayer;
                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_off);
                        holder.imgVideoLoading.clearAnimation();
                        holder.imgVideoLoading.setVisibility(View.GONE);
                        // Tapping the video area switches between volume 0 and full volume and
                        // swaps the icon. The item's isSoundOn decides which way each tap goes.
                        holder.layoutVideoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    if(!video.isSoundOn){
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "video_sound_on");
                                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_on);
                                        mediaPlayer.setVolume(1, 1);
                                        video.isSoundOn = true;
                                    }else{
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "video_sound_off");
                                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_off);
                                        mediaPlayer.setVolume(0, 0);
                                        video.isSoundOn = false;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                // The fields shared by all posts (author, likes, comments, clicks) are bound after
                // the video part.
                prepareWallNormalItem(holder, video);
                break;

            case 4://wall normal with image
                final Wall.Normal image = (Wall.Normal) objects.get(position);

                // Portrait images get a fixed height, others follow the screen width
                if(image.getRatio() < 1) {
                    // 350 dp converted to pixels for the device's density.
                    holder.imgPicture.getLayoutParams().height = (int)utils.pxFromDp(activity, 350);
                } else {
                    // Keeps the image's aspect ratio across the full screen width. For example,
                    // width 1080 and ratio 1.5 give 720 px, and a ratio of exactly 1 lands here
                    // too and gives a square 1080 px.
                    double height = width / image.getRatio();
                    holder.imgPicture.getLayoutParams().height = (int)height;
                }

                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgPicture, image.getImage());
                prepareWallNormalItem(holder, image);
                break;

            case 5://wall normal without image
                Wall.Normal noimage = (Wall.Normal) objects.get(position);
                prepareWallNormalItem(holder, noimage);
                break;

            case 6:
                // The ad is loaded into this holder's container, progress bar and main layout. The
                // returned AdView is wrapped with the same views and position in adViewHelper,
                // which getAdViewHelperForPosition later hands out.
                if(adViewHelper == null) {
                    if(objects.get(position) instanceof GoogleBanner300x250){
                        GoogleBanner300x250 ad = (GoogleBanner300x250)objects.get(position);
                        AdView adView = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.WALL, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, ad.ad_id, ad.imp_url, ad.click_url, position);
                        adViewHelper = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.WALL, AdGoogleLoader.Size.MEDIUM_RECTANGLE, ad.ad_id, ad.imp_url, ad.click_url, position, adView, ITEM_WALL_ADS, listener);
                    }
                }
                break;

            case 7:
                // The first bind of a position loads the banner URL into the row's WebView on a
                // light grey background and caches the returned WebView. Later binds of that
                // position skip loading.
                if(!webViewHashMap.containsKey(position)) {
                    Banner320x100 ad = (Banner320x100)objects.get(position);
                    WebView webView = utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, ad.url, "#EEEEEE");
                    webViewHashMap.put(position, webView);
                }
                break;

            case 9:
                // Mirror of case 6 for the bottom slot, kept in adViewHelperSecond.
                if(adViewHelperSecond == null){
                    if(objects.get(position) instanceof GoogleBanner300x250Bottom){
                        GoogleBanner300x250Bottom ad = (GoogleBanner300x250Bottom)objects.get(position);
                        AdView adViewSecond = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.WALL, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, ad.ad_id, ad.imp_url, ad.click_url, position);
                        adViewHelperSecond = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.WALL, AdGoogleLoader.Size.MEDIUM_RECTANGLE, ad.ad_id, ad.imp_url, ad.click_url, position, adViewSecond, ITEM_WALL_ADS_SECOND, listener);
                    }
                }
                break;
        }

        // Binding the last position tells the listener the end of the list is reached. It fires on
        // every bind of that row, including rebinds after scrolling back.
        if(objects != null)
            if(position + 1 == objects.size())
                if(listener != null)
                    listener.onAtTheEndOfView();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The class checks run in this order. A Header is 0 when its hashtag is empty, else 1, and
        // a VideoHeader is 2. A Normal is 3 with a video, 4 when its image is anything but the
        // string "null", and 5 otherwise. GoogleBanner300x250 is 6, Banner320x100 is 7 and
        // GoogleBanner300x250Bottom is 9, so no type 8 exists; anything else gives -1.
        return  objects.get(position) instanceof Wall.Header ?
                ((Wall.Header)objects.get(position)).getHashtag().equals("") ? 0 : 1 :
                objects.get(position) instanceof Wall.VideoHeader ? 2 :
                        objects.get(position) instanceof Wall.Normal ? ((Wall.Normal) objects.get(position)).getVideo() != null ? 3 : !((Wall.Normal) objects.get(position)).getImage().equals("null") ? 4 : 5 :
                                objects.get(position) instanceof GoogleBanner300x250 ? 6 : objects.get(position) instanceof Banner320x100 ? 7 : objects.get(position) instanceof GoogleBanner300x250Bottom ? 9 : -1;
    }

    /**
     * @param holder Item holder
     * @param iv Inflated item view
     */
    public void initializeWallHeaderItem(ItemViewHolder holder, View iv){
        // Either setting equal to "false" picks the plain bottom bar. When both are missing (the
        // empty default) or hold anything else, the virtual bar is used. In both branches the
        // chosen bar goes into mainLayoutHeader and is shown, while the other is hidden.
        if(localStorage.getString("settings.virtualItem.status", "").equals("false")
                || localStorage.getString("settings.virtualItem.wall", "").equals("false")){
            holder.mainLayoutHeader = (LinearLayout)iv.findViewById(R.id.bottomLayout);
            holder.secondLayoutHeader = (LinearLayout)iv.findViewById(R.id.bottomVirtualLayout);
            holder.clickMessageLayout = (RelativeLayout)iv.findViewById(R.id.clickMessageLayout);
            holder.clickPhotoLayout = (RelativeLayout)iv.findViewById(R.id.clickPhotoLayout);
            holder.clickVideoLayout = (RelativeLayout)iv.findViewById(R.id.clickVideoLayout);
            holder.mainLayoutHeader.setVisibility(View.VISIBLE);
            holder.secondLayoutHeader.setVisibility(View.GONE);
        }else{
            // Only this branch sets clickVirtualLayout, and prepareWallHeaderClickListeners reads
            // it under the same condition, so the two setting tests must stay identical.
            holder.mainLayoutHeader = (LinearLayout)iv.findViewById(R.id.bottomVirtualLayout);
            holder.secondLayoutHeader = (LinearLayout)iv.findViewById(R.id.bottomLayout);
            holder.clickMessageLayout = (RelativeLayout)iv.findViewById(R.id.clickVirtualMessageLayout);
            holder.clickPhotoLayout = (RelativeLayout)iv.findViewById(R.id.clickVirtualPhotoLayout);
            holder.clickVideoLayout = (RelativeLayout)iv.findViewById(R.id.clickVirtualVideoLayout);
            holder.clickVirtualLayout = (RelativeLayout)iv.findViewById(R.id.clickVirtualLayout);
            holder.mainLayoutHeader.setVisibility(View.VISIBLE);
            holder.secondLayoutHeader.setVisibility(View.GONE);
        }

        // The video button shows only when the setting is present and not "false"; a missing
        // setting defaults to hidden.
        if(localStorage.getString("settings.wall.video", "false").equals("false"))
            holder.clickVideoLayout.setVisibility(View.GONE);
    }

    /**
     * @param holder Item holder
     */
    public void prepareWallHeaderClickListeners(final ItemViewHolder holder){
        // Repeats the setting test of initializeWallHeaderItem, so it wires exactly the layouts
        // that were looked up there.
        if(localStorage.getString("settings.virtualItem.status", "").equals("false")
                || localStorage.getString("settings.virtualItem.wall", "").equals("false")){
            holder.clickMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the reported index follows
                    // later inserts or removals; RecyclerView gives NO_POSITION (-1) if the row is
                    // no longer bound.
                    if(listener != null)
                        listener.onItemClicked("clickMessage", holder.getAdapterPosition());
                }
            });
            holder.clickPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClicked("clickPhoto", holder.getAdapterPosition());
                }
            });
            holder.clickVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClicked("clickVideo", holder.getAdapterPosition());
                }
            });
        }else{
            holder.clickMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClicked("clickMessage", holder.getAdapterPosition());
                }
            });
            holder.clickPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClicked("clickPhoto", holder.getAdapterPosition());
                }
            });
            holder.clickVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClicked("clickVideo", holder.getAdapterPosition());
                }
            });
            // Only the virtual header has this button, and it reports without a position.
            holder.clickVirtualLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onVirtualItemClick();
                }
            });
        }
    }

    /**
     * @param holder Item holder
     * @param iv Inflated item view
     */
    public void initializeWallNormalItem(ItemViewHolder holder, View iv){
        // Looks up the views shared by types 3, 4 and 5; the type-specific views are looked up in
        // the ItemViewHolder constructor.
        holder.mainLayout = (RelativeLayout)iv.findViewById(R.id.mainLayout);
        holder.imgDelete = (ImageView)iv.findViewById(R.id.imgDelete);
        holder.imgLike = (ImageView)iv.findViewById(R.id.imgLike);
        holder.likeLayout = (RelativeLayout) iv.findViewById(R.id.likeLayout);
        holder.imgGift = (ImageView)iv.findViewById(R.id.imgGift);
        holder.commentLayout = (RelativeLayout)iv.findViewById(R.id.commentLayout);
        holder.layoutLastComment = (RelativeLayout)iv.findViewById(R.id.layoutLastComment);
        holder.imgComment = (ImageView)iv.findViewById(R.id.imgComment);
        holder.imgAvatarLastComment = (ImageView)iv.findViewById(R.id.imgAvatarLastComment);
        holder.txtViewComment = (TextView)iv.findViewById(R.id.txtViewComment);
        holder.txtViewLastComment = (TextView)iv.findViewById(R.id.txtViewLastComment);
        holder.imgBadge = (ImageView)iv.findViewById(R.id.imgBadge);
        holder.layoutIndicator = (RelativeLayout)iv.findViewById(R.id.layoutIndicator);
        holder.imgIndicator = (ImageView)iv.findViewById(R.id.imgIndicator);
        holder.imgPartnerLike = (ImageView) iv.findViewById(R.id.imgPartnerLike);
        holder.imgSecondIndicator = (ImageView)iv.findViewById(R.id.imgSecondIndicator);
        holder.txtViewTitle = (TextView)iv.findViewById(R.id.txtViewTitle);
        holder.txtViewMessage = (TextView)iv.findViewById(R.id.txtViewMessage);
        holder.txtViewDate = (TextView)iv.findViewById(R.id.txtViewDate);
        holder.imgAvatar = (ImageView)iv.findViewById(R.id.imgAvatar);
        holder.txtViewLikeCount = (TextView) iv.findViewById(R.id.txtViewLikeCount);
        holder.imgBadgeLastComment = (ImageView)iv.findViewById(R.id.imgBadgeLastComment);
        // Post rows take the banner view from R.id.adWebView, while type 7 rows use
        // R.id.webViewBanner.
        holder.webViewBanner = (WebView)iv.findViewById(R.id.adWebView);
    }

    /**
     * @param holder Item holder
     * @param item Wall.Normal item
     */
    public void prepareWallNormalItem(final ItemViewHolder holder, final Wall.Normal item){
        // The listener hears about a pinned item on every bind of it, not just the first.
        if(item.isPinned()) {
            if (listener != null)
                listener.onPinnedItemFound(item);
        }
        if(item.isPinned()){
            holder.imgSecondIndicator.setVisibility(View.VISIBLE);
            // The pin strings "ad" and "partner" choose the icon; any other value keeps whatever
            // image the recycled view last showed.
            if(item.getPinnedString().equals("ad"))
                holder.imgSecondIndicator.setImageResource(R.drawable.ic_pinned);
            else if(item.getPinnedString().equals("partner"))
                holder.imgSecondIndicator.setImageResource(R.drawable.ic_userpinned);
        }else
            holder.imgSecondIndicator.setVisibility(View.GONE);

        if(item.isLikedByPartner()){
            holder.imgIndicator.setVisibility(View.VISIBLE);
            holder.imgPartnerLike.setVisibility(View.VISIBLE);
        }else{
            holder.imgIndicator.setVisibility(View.GONE);
            holder.imgPartnerLike.setVisibility(View.GONE);
        }

        // Delete appears only on posts whose user id equals the stored one. With no stored id the
        // empty default is compared, so only a post with an empty user id would match.
        if(item.getUserid().equals(localStorage.getString("belroto_user_id", ""))){
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onDeleteClick(item.getId(), item.getUserid(), holder.getAdapterPosition());
                }
            });
        }else
            holder.imgDelete.setVisibility(View.GONE);

        //Gift
        if(item.getType().equals("post"))
            holder.imgGift.setVisibility(View.GONE);
        else if(item.getType().equals("gift"))
            holder.imgGift.setVisibility(View.VISIBLE);

        // The avatar is cleared when its value is the string "null", so a recycled row does not
        // keep the previous author's picture. A missing badge is set INVISIBLE, which keeps its
        // space. Any exception here is printed and the bind continues.
        try{
            if(!item.getAvatar().equals("null"))
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, item.getAvatar(), 50);
            else
                holder.imgAvatar.setImageDrawable(null);
            if(item.getBadge() != null){
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, item.getBadge().getImage());
                holder.imgBadge.setVisibility(View.VISIBLE);
            }else
                holder.imgBadge.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The comment area shows only when the setting is exactly "true"; a missing setting hides
        // it.
        if(localStorage.getString("settings.wall.comment", "").equals("true")){
            holder.commentLayout.setVisibility(View.VISIBLE);
            // Without a last comment, only the write-comment button is shown.
            if(item.commentNormal == null)
                holder.layoutLastComment.setVisibility(View.GONE);
            else{
                holder.layoutLastComment.setVisibility(View.VISIBLE);
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatarLastComment, item.commentNormal.getUserAvatar(), 50);
                if(item.commentNormal.getBadge() != null){
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgBadgeLastComment, item.commentNormal.getBadge().getImage(), 50);
                    holder.imgBadgeLastComment.setVisibility(View.VISIBLE);
                }else
                    holder.imgBadgeLastComment.setVisibility(View.INVISIBLE);
                if(tfRegular != null)
                    holder.txtViewLastComment.setTypeface(tfRegular);

                // Both strings are HTML: the user name in bold and then the comment, followed by
                // the "see comments" link. The link uses the stored theme color (red if unset) and
                // shows the total comment count.
                String preCommentHtml = "<strong>" + item.commentNormal.getUserName() + "</strong> " + item.commentNormal.getComment();
                String seeCommentHtml = "<font color=\""+localStorage.getString("color", "red")+"\"> " + activity.getResources().getString(R.string.txt_see_comments) + " (" + item.getTotalComments() + ") »</font>";
                // Raw markup is set first and replaced by the parsed text just below.
                holder.txtViewLastComment.setText(preCommentHtml);

                Spanned categoryString;
                // FROM_HTML_MODE_LEGACY exists from API 24; older devices use the one-argument
                // form, which parses in the legacy way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    categoryString = Html.fromHtml(preCommentHtml + seeCommentHtml, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    categoryString = Html.fromHtml(preCommentHtml + seeCommentHtml);
                }
                holder.txtViewLastComment.setText(categoryString);

                try{
                    // This listener is added on every bind. Listeners from earlier binds remove
                    // themselves, and the current one runs again on each layout pass of the text view.
                    holder.lastCommentLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Comparing by identity works because each bind creates a new
                            // anonymous instance and stores it on the holder.
                            if(this != holder.lastCommentLayoutListener){
                                holder.txtViewLastComment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                return;
                            }
                            try{
                                // Ellipsis offset within the second text line (index 1). It is 0
                                // when that line is not cut, and then the text is left as already
                                // set.
                                int position = holder.txtViewLastComment.getLayout().getEllipsisStart(1);
                                String parsedComment = item.commentNormal.getUserName() + " " + item.commentNormal.getComment();
                                String lastWord = " " +  activity.getResources().getString(R.string.txt_see_comments) + " (" + item.getTotalComments() + ") »";
                                if (position != 0) {
                                    // Shorten the comment so the "see comments" link fits before the ellipsis
                                    try{
                                        // Cut point in the plain text is the start of the second
                                        // line plus the ellipsis offset minus one, minus the link
                                        // length so the link fits. For example, a line start of
                                        // 40, an ellipsis at 25 and an 18-character link give 64 -
                                        // 18 = 46 characters kept.
                                        String subText = parsedComment.substring(0, (holder.txtViewLastComment.getLayout().getLineStart(1) + position - 1) - lastWord.length());

                                        // Counts the characters dropped from the plain text. The
                                        // HTML differs from it only by tags at the front, so
                                        // cutting the same count from its end drops the same
                                        // comment characters; a 100-character plain text cut to 46
                                        // also loses 54 from the end of the markup.
                                        int wordSize = parsedComment.length() - subText.length();
                                        String preCommentHtml = "<strong>" + item.commentNormal.getUserName() + "</strong> " + item.commentNormal.getComment();
                                        String removedWord = preCommentHtml.substring(0, preCommentHtml.length() - wordSize);

                                        Spanned categoryString;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            categoryString = Html.fromHtml(removedWord + seeCommentHtml, Html.FROM_HTML_MODE_LEGACY);
                                        } else {
                                            categoryString = Html.fromHtml(removedWord + seeCommentHtml);
                                        }
                                        // Setting the shorter text starts another layout pass,
                                        // which calls this listener again on the new text.
                                        holder.txtViewLastComment.setText(categoryString);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        // On failure the full comment is set, parsed from the
                                        // markup.
                                        holder.txtViewLastComment.setText(categoryString);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                    holder.txtViewLastComment.getViewTreeObserver().addOnGlobalLayoutListener(holder.lastCommentLayoutListener);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Tapping the last comment reports "lastComment", while the write button below
                // reports "writeComment".
                holder.txtViewLastComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onCommentClick(item, "lastComment", holder.getAdapterPosition());
                    }
                });
            }
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onCommentClick(item, "writeComment", holder.getAdapterPosition());
                }
            });
        }else{
            // With comments off, both comment views are hidden.
            holder.commentLayout.setVisibility(View.GONE);
            holder.layoutLastComment.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeParams.setMargins(Math.round(utils.pxFromDp(activity, 10)), Math.round(utils.pxFromDp(activity, 10)), Math.round(utils.pxFromDp(activity, 10)), 0);
        }

        if(tfMedium != null)
            holder.txtViewTitle.setTypeface(tfMedium);
        if(tfRegular != null){
            holder.txtViewDate.setTypeface(tfRegular);
            holder.txtViewMessage.setTypeface(tfRegular);
            holder.txtViewLikeCount.setTypeface(tfRegular);
        }

        holder.txtViewTitle.setText(item.getName());
        // The title color comes from the app theme, not from the layout.
        holder.txtViewTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        holder.txtViewMessage.setText(item.getMessage());
        holder.txtViewDate.setText(item.getDate());
        // Formatted counts longer than five characters are cut to the part before the first '.'
        // plus one digit, with "B" added. For example, "1.234.567" gives "1.2B", and "3.045.000"
        // gives "3.0", which loses ".0" and becomes "3B". With no '.', indexOf gives -1 and only
        // the first character is kept.
        if(Utils.formatNumber(item.getLikes()).length() >= 5 && Utils.formatNumber(item.getLikes()).length() != 5){
            String originalNumber = Utils.formatNumber(item.getLikes());
            String shortNumber = originalNumber.substring(0, originalNumber.indexOf(".") + 2);
            if(shortNumber.contains(".0")){
                shortNumber = shortNumber.replace(".0", "");
            }
            holder.txtViewLikeCount.setText(shortNumber + "B");
        }else{
            // Shorter counts are padded on the right with spaces to five characters, so "42" gets
            // three trailing spaces.
            int nbSpaceToAdd = 5 - Utils.formatNumber(item.getLikes()).length();
            String textToAdd = Utils.formatNumber(item.getLikes());
            for(int k = 0; k < nbSpaceToAdd; k++){
                textToAdd += " ";
            }
            holder.txtViewLikeCount.setText(textToAdd);
        }
        // The like state is local: any non-empty value stored under the post id plus "_like" marks
        // the post as liked, and it overrides what the item held before.
        if (localStorage.getString(item.getId() + "_like", "").equals("")) {
            item.setLiked(false);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
        } else {
            item.setLiked(true);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
        }

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stored user id, a login prompt is shown instead of a like. It uses the
                // requestHelper and twitterAuthClient held statically on MainActivity.
                if (localStorage.getString("belroto_user_id", "").equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "Payla\u015f\u0131m\u0131 be\u011fenebilmek i\u00e7in\nsosyal medya hesaplar\u0131n\u0131z\u0131 kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                } else {
                    // The listener is told first. Count, color, icon and stored flag are then
                    // flipped here at once, without waiting for the listener.
                    if(listener != null)
                        listener.onLikeClick(item.getId());
                    if (item.isLiked()) {
                        // A shortened "B" count is left as it is because it cannot be parsed back.
                        // Otherwise the shown text is parsed after removing spaces, dots and
                        // commas, so "1.234" becomes 1234.
                        if(!holder.txtViewLikeCount.getText().toString().contains("B")){
                            int currentLikeCount = Integer.parseInt(holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", ""));
                            // An unlike never takes the count below zero.
                            if(currentLikeCount != 0){
                                currentLikeCount -= 1;
                                item.setLikes(String.valueOf(currentLikeCount));
                                // After a change, counts shorter than four characters are padded
                                // to four, not five as in the initial bind; for example, 7 gets
                                // three trailing spaces.
                                if(Utils.formatNumber(String.valueOf(currentLikeCount)).length() < 4){
                                    int nbSpaceToAdd = 4 - Utils.formatNumber(String.valueOf(currentLikeCount)).length();
                                    String textToAdd = Utils.formatNumber(String.valueOf(currentLikeCount));
                                    for(int k = 0; k < nbSpaceToAdd; k++){
                                        textToAdd += " ";
                                    }
                                    holder.txtViewLikeCount.setText(textToAdd);
                                }else{
                                    holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(currentLikeCount)));
                                }
                            }
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                        item.setLiked(false);
                        // Removing the key is what makes the next bind show the post as unliked.
                        localStorage.remove(item.getId() + "_like");
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "unlike");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
                    } else {
                        if(!holder.txtViewLikeCount.getText().toString().contains("B")){
                            // A like adds one to the parsed count and writes it back to the item,
                            // so a later rebind shows the new number.
                            int currentLikeCount = Integer.parseInt(holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "")) + 1;
                            item.setLikes(String.valueOf(currentLikeCount));
                            if(Utils.formatNumber(String.valueOf(currentLikeCount)).length() < 4){
                                int nbSpaceToAdd = 4 - Utils.formatNumber(String.valueOf(currentLikeCount)).length();
                                String textToAdd = Utils.formatNumber(String.valueOf(currentLikeCount));
                                for(int k = 0; k < nbSpaceToAdd; k++){
                                    textToAdd += " ";
                                }
                                holder.txtViewLikeCount.setText(textToAdd);
                            }else{
                                holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(currentLikeCount)));
                            }
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
                        item.setLiked(true);
                        // Any non-empty value would do, since bind only tests for the empty
                        // default.
                        localStorage.save(item.getId() + "_like", "liked");
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "like");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
                    }
                }
            }
        });

        // A redirection set to a real value (neither null nor the string "null") makes the row
        // report "pinned" to the listener on taps of the avatar, title, message and picture.
        if(item.getRedirection() != null){
            if(!item.getRedirection().equals("null")) {
                //Redirection
                if(item.getView() != null){
                    // A post with a view set never offers delete, not even to its own author.
                    holder.imgDelete.setVisibility(View.GONE);
                }

                holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                        // Sponsored posts skip the profile screen on an avatar tap, while the
                        // title below opens it in every case.
                        if(!item.isSponsored()) {
                            Intent profile = new Intent(v.getContext(), ProfileActivity.class);
                            profile.putExtra("userId", item.userid);
                            v.getContext().startActivity(profile);
                        }
                    }
                });
                holder.txtViewTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                        Intent profile = new Intent(v.getContext(), ProfileActivity.class);
                        profile.putExtra("userId", item.userid);
                        v.getContext().startActivity(profile);
                    }
                });
                holder.txtViewMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                    }
                });
                if(holder.imgPicture != null){
                    holder.imgPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null)
                                listener.onItemClicked("pinned", holder.getAdapterPosition());
                        }
                    });
                }
            }else{
                // Without a usable redirection, only the avatar and title respond, by opening the
                // author's profile.
                holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profile = new Intent(v.getContext(), ProfileActivity.class);
                        profile.putExtra("userId", item.userid);
                        v.getContext().startActivity(profile);
                    }
                });
                holder.txtViewTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profile = new Intent(v.getContext(), ProfileActivity.class);
                        profile.putExtra("userId", item.userid);
                        v.getContext().startActivity(profile);
                    }
                });
                // Holders are recycled, so a row last bound to a redirecting post would otherwise
                // keep its "pinned" listeners on the message and picture.
                holder.txtViewMessage.setOnClickListener(null);
                if(holder.imgPicture != null){
                    holder.imgPicture.setOnClickListener(null);
                }
            }
        }else{
            holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(v.getContext(), ProfileActivity.class);
                    profile.putExtra("userId", item.userid);
                    v.getContext().startActivity(profile);
                }
            });
            holder.txtViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(v.getContext(), ProfileActivity.class);
                    profile.putExtra("userId", item.userid);
                    v.getContext().startActivity(profile);
                }
            });
            // Same reset as above, for items with no redirection at all.
            holder.txtViewMessage.setOnClickListener(null);
            if(holder.imgPicture != null){
                holder.imgPicture.setOnClickListener(null);
            }
        }
    }

    /**
     * Holds the views of one row. Only the fields its type needs are looked up, and the rest stay
     * null, so bind code must touch only the fields of the holder's own type.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        /**
         * Set once from the view type; onBindViewHolder switches on it.
         */
        int type = 0;

        //Headers and wall items
        TextView txtTitle;
        TextView txtMessage;
        RelativeLayout mainLayout;
        RelativeLayout layoutIndicator;
        TextView txtViewTitle;
        TextView txtViewMessage;
        TextView txtViewDate;
        ImageView imgAvatar;
        ImageView imgStatus;
        ImageView imgDelete;
        ImageView imgLike;
        ImageView imgBadge;
        RelativeLayout likeLayout;
        ImageView imgGift;
        TextView txtViewComment;
        TextView txtViewLastComment;
        /**
         * The latest global layout listener added for the last comment; older listeners compare
         * themselves against this field to find out they are stale.
         */
        ViewTreeObserver.OnGlobalLayoutListener lastCommentLayoutListener;
        TextView txtViewLikeCount;
        RelativeLayout commentLayout;
        ImageView imgIndicator;
        ImageView imgPartnerLike;
        ImageView imgSecondIndicator;
        ImageView imgAvatarLastComment;
        ImageView imgBadgeLastComment;
        ImageView imgComment;
        RelativeLayout layoutLastComment;
        LinearLayout mainLayoutHeader;
        LinearLayout secondLayoutHeader;
        RelativeLayout clickMessageLayout;
        RelativeLayout clickPhotoLayout;
        RelativeLayout clickVideoLayout;
        RelativeLayout clickVirtualLayout;

        //Type 3
        LinearLayout layoutVideoView;
        VideoView videoView;
        ImageView imgVideoLoading;
        ImageView imgVideoVolume;

        //Type 4
        ImageView imgPicture;

        //Ads
        RelativeLayout containerLayout;
        ProgressBar progressBar;
        WebView webViewBanner;

        /**
         * Header types call initializeWallHeaderItem after any lookups of their own, and post
         * types likewise call initializeWallNormalItem.
         */
        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            type = viewType;
            switch (viewType){
                case 0://Wall header small
                    initializeWallHeaderItem(this, itemView);
                    break;
                case 1://Wall header
                    txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
                    txtMessage = (TextView)itemView.findViewById(R.id.txtMessage);
                    initializeWallHeaderItem(this, itemView);
                    break;
                case 2://wall video status
                    mainLayout = (RelativeLayout)itemView.findViewById(R.id.mainLayout);
                    mainLayout.setVisibility(View.VISIBLE);
                    layoutIndicator = (RelativeLayout)itemView.findViewById(R.id.layoutIndicator);
                    txtViewTitle = (TextView)itemView.findViewById(R.id.txtViewTitle);
                    txtViewMessage = (TextView)itemView.findViewById(R.id.txtViewMessage);
                    txtViewDate = (TextView)itemView.findViewById(R.id.txtViewDate);
                    imgAvatar = (ImageView)itemView.findViewById(R.id.imgAvatar);
                    imgStatus = (ImageView)itemView.findViewById(R.id.imgStatus);
                    imgDelete = (ImageView)itemView.findViewById(R.id.imgDelete);
                    break;
                case 3://wall video
                    layoutVideoView = (LinearLayout)itemView.findViewById(R.id.layoutVideoView);
                    videoView = (VideoView)itemView.findViewById(R.id.videoView);
                    imgVideoLoading = (ImageView)itemView.findViewById(R.id.imgVideoLoading);
                    imgVideoVolume = (ImageView)itemView.findViewById(R.id.imgVideoVolume);
                    initializeWallNormalItem(this, itemView);
                    break;
                case 4://wall normal with image
                    imgPicture = (ImageView)itemView.findViewById(R.id.imgPicture);
                    initializeWallNormalItem(this, itemView);
                    break;
                case 5://wall normal without image
                    initializeWallNormalItem(this, itemView);
                    break;
                // Both Google ad slots use the same layout and fields.
                case 6:
                case 9:
                    mainLayout = (RelativeLayout)itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout)itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
                    break;
                case 7:
                    webViewBanner = (WebView)itemView.findViewById(R.id.webViewBanner);
                    break;
            }
        }
    }

    /**
     * Callbacks to the screen hosting the wall. Click callbacks receive the holder's position as
     * read at click time.
     */
    public interface Listener {
        void onAdLoaded(int position);
        void onAdFailed(int position);
        void onAtTheEndOfView();
        void onDeleteClick(String uuid, String userId, int position);
        void onLikeClick(String uuid);
        void onHateClick(String uuid);
        void onCommentClick(Wall.Normal item, String where, int position);
        void onPinnedItemFound(Wall.Normal item);
        void onVirtualItemClick();
        void onItemClicked(String where, int position);
    }
}

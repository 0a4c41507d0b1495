/*
 * Feeds a RecyclerView from one mixed list of comment headers, comments, comment footers, wall
 * posts and social feed items, picking a layout for each element from its class and fields.
 * getItemViewType turns an element into an integer type. onCreateViewHolder inflates the matching
 * layout and builds an ItemViewHolder that looks up only the views that layout needs.
 * onBindViewHolder switches on the type stored in the holder and calls one of the prepare methods.
 * Like state is kept per item in LocalStorage, and like counts change on screen at once while the
 * optional Listener receives the event.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.activities.ProfileActivity;
import com.belroto.partnertaylankayaofficial.models.Comment;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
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
import java.util.Locale;

import org.acra.ACRA;

/**
 * This adapter class is being used to display comments, walls and social feed
 * items.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ItemViewHolder>
{
    /**
     * The adapter keeps the caller's list itself rather than a copy. Every position it reads,
     * whether for types, binding or click handlers through getAdapterPosition, refers to what that
     * list holds at that moment. An element's class and fields alone decide how it is shown.
     */
    private ArrayList<Object> objects;
    /**
     * Used as the context for image loading, resources, the login prompt and analytics tasks; its
     * window manager supplies the screen size in the constructor.
     */
    private Activity activity;
    LayoutInflater inflater;
    /**
     * Holds the logged-in user id under "belroto_user_id" and a per-item like marker under the
     * item id followed by "_like". An empty string means absent in both cases.
     */
    LocalStorage localStorage;
    Utils utils;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Ten density-independent pixels converted to real pixels in the constructor; for example, a
     * screen density of 3.0 gives 30.
     */
    int px;
    //Number formatter
    DecimalFormat format;
    /**
     * Symbols taken from format and changed to use '.' as the grouping separator, then written
     * back so format groups digits as in 1.234.567.
     */
    DecimalFormatSymbols symbols;
    //Display to get some parameters about window (device's screen)
    Display display;
    Point size;
    /**
     * Screen size in pixels, read once in the constructor. width is the basis for image heights in
     * wall and social feed items, so it keeps the value it had when the adapter was built.
     */
    int width, height;
    /**
     * One blink animation shared by every video holder's loading image.
     */
    Animation animation;
    //Fonts
    Typeface tfMedium, tfRegular;

    /**
     * Optional receiver of item events. Every call site checks it for null, so with no listener a
     * tap only changes local like state or opens a profile.
     */
    Listener listener;

    //Video times for analytics
    long end, total;

    //SUB-VIEWS
    private static final int COMMENT_HEADER = 0;
    /**
     * These values are the view types that getItemViewType returns and that onCreateViewHolder,
     * onBindViewHolder and the ItemViewHolder constructor switch on. COMMENT_HEADER and
     * COMMENT_FOOTER have no binding step in onBindViewHolder.
     */
    private static final int COMMENT_NORMAL = 1;
    private static final int COMMENT_FOOTER = 2;
    private static final int WALL_NORMAL_VIDEO = 3;
    private static final int WALL_NORMAL_IMAGE = 4;
    private static final int WALL_NORMAL_NOIMAGE = 5;
    private static final int SOCIAL_FEED_FACEBOOK = 6;
    private static final int SOCIAL_FEED_FACEBOOK_NOIMAGE = 7;
    private static final int SOCIAL_FEED_TWITTER = 8;
    private static final int SOCIAL_FEED_INSTAGRAM = 9;
    private static final int SOCIAL_FEED_BELROTO_VIDEO = 10;
    private static final int SOCIAL_FEED_BELROTO_VIDEO_NOIMAGE = 11;
    private static final int SOCIAL_FEED_BELROTO_UPLOAD = 12;
    private static final int SOCIAL_FEED_BELROTO_BLOG = 13;

    /**
     * Constructor
     * @param activity Activity
     * @param objects ArrayList<Object> for getting a single list of social feed items, walls, comments etc.
     * @param localStorage LocalStorage for learning whether user logged in or not
     * @param utils Utils
     */
    public CommentAdapter(Activity activity, ArrayList<Object> objects, LocalStorage localStorage, Utils utils)
    {
        // The constructor needs a live Activity because it reads the window's display, assets,
        // layout inflater and resources. Everything it sets up is reused by every holder
        // afterwards.
        this.objects = objects;
        this.activity = activity;
        this.localStorage = localStorage;
        this.utils = utils;
        // Locale.US uses '.' for decimals and ',' for grouping. The next lines swap only the
        // grouping separator, so both end up as '.'.
        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        // Display.getSize writes the window size in pixels into the point; width and height keep
        // those values for the adapter's lifetime.
        display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        width = point.x;
        height = point.y;
        // A failed font load leaves tfMedium or tfRegular null. Every later setTypeface call is
        // guarded by a null check, so text then keeps the layout's own font.
        try{
            //Load the fonts
            tfMedium = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        catch (NullPointerException e)
        {
            // The exception goes to ACRA only when the stored crash reporting setting equals
            // "all"; with any other or absent value it is dropped.
            if (!localStorage.getString("settings.crashReporting.url", "").equals("") && localStorage.getString("settings.crashReporting.url", "").equals("all"))
                ACRA.getErrorReporter().handleException(e);
        }
        // The activity's inflater is used for every holder in onCreateViewHolder with attachToRoot
        // false, so RecyclerView attaches the view itself.
        this.inflater = activity.getLayoutInflater();
        //Layout params with margins, centered horizontally
        this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //Calculate dimension since we use DP (density independent pixel)
        this.px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
        // Left, top and right margins of px and no bottom margin. With the CENTER_HORIZONTAL rule,
        // these params center a wrap-content child of a RelativeLayout.
        this.layoutParams.setMargins(px, px, px, 0);
        this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The alpha goes from 1 to 0 over one second and repeats forever in reverse. A view
        // running it fades out and back in every two seconds until clearAnimation is called.
        this.animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        this.animation.setDuration(1000); // duration - one second
        this.animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        this.animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        this.animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the view will fade back in
    }

    /**
     * Sets the listener for item events
     * @param listener Listener for listening to the items for any events they generate
     */
    public void setListener(Listener listener)
    {
         // Replaces any previous listener. Bound click handlers read the field only when tapped,
         // so they also use the new one.
         this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // viewType is what getItemViewType returned. Each case inflates one layout and passes the
        // same number to ItemViewHolder, which stores it so binding does not compute it again.
        View item;
        ItemViewHolder viewHolder = null;
        // A type with no case, such as -1 from getItemViewType, leaves viewHolder null, and that
        // null is what gets returned.
        switch (viewType)
        {
            case COMMENT_HEADER :
                //COMMENT HEADER VIEW
                item = inflater.inflate(R.layout.layout_item_comment_header, viewGroup, false);
                viewHolder = new ItemViewHolder(item, COMMENT_HEADER);
                break;
            case COMMENT_NORMAL :
                //COMMENT NORMAL VIEW
                item = inflater.inflate(R.layout.layout_item_comment, viewGroup, false);
                viewHolder = new ItemViewHolder(item, COMMENT_NORMAL);
                break;
            case COMMENT_FOOTER :
                //COMMENT FOOTER VIEW
                item = inflater.inflate(R.layout.layout_item_comment_empty, viewGroup, false);
                viewHolder = new ItemViewHolder(item, COMMENT_FOOTER);
                break;
            case WALL_NORMAL_VIDEO :
                item = inflater.inflate(R.layout.layout_item_wall_video, viewGroup, false);
                viewHolder = new ItemViewHolder(item, WALL_NORMAL_VIDEO);
                break;
            case WALL_NORMAL_IMAGE :
                item = inflater.inflate(R.layout.layout_item_wall, viewGroup, false);
                viewHolder = new ItemViewHolder(item, WALL_NORMAL_IMAGE);
                break;
            case WALL_NORMAL_NOIMAGE :
                item = inflater.inflate(R.layout.layout_item_wall_noimage, viewGroup, false);
                viewHolder = new ItemViewHolder(item, WALL_NORMAL_NOIMAGE);
                break;
            case SOCIAL_FEED_FACEBOOK :
                //SOCIAL FEED FACEBOOK
                item = inflater.inflate(R.layout.layout_item_socialfeed_facebook, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_FACEBOOK);
                break;
            case SOCIAL_FEED_FACEBOOK_NOIMAGE :
                //SOCIAL FEED FACEBOOK NO IMAGE
                item = inflater.inflate(R.layout.layout_item_socialfeed_facebook_noimage, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_FACEBOOK_NOIMAGE);
                break;
            case SOCIAL_FEED_TWITTER :
                //SOCIAL FEED TWITTER
                item = inflater.inflate(R.layout.layout_item_socialfeed_twitter, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_TWITTER);
                break;
            case SOCIAL_FEED_INSTAGRAM :
                //SOCIAL FEED INSTAGRAM
                item = inflater.inflate(R.layout.layout_item_socialfeed_instagram, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_INSTAGRAM);
                break;
            case SOCIAL_FEED_BELROTO_VIDEO :
                //SOCIAL FEED BELROTO VIDEO
                item = inflater.inflate(R.layout.layout_item_socialfeed_belroto, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_BELROTO_VIDEO);
                break;
            // Type 11 inflates the same layout as type 10; the two differ only in the number kept
            // on the holder.
            case SOCIAL_FEED_BELROTO_VIDEO_NOIMAGE :
                //SOCIAL FEED BELROTO VIDEO WITHOUT IMAGE
                item = inflater.inflate(R.layout.layout_item_socialfeed_belroto, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_BELROTO_VIDEO_NOIMAGE);
                break;
            case SOCIAL_FEED_BELROTO_UPLOAD :
                //SOCIAL FEED BELROTO UPLOAD
                item = inflater.inflate(R.layout.layout_item_socialfeed_belroto_upload, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_BELROTO_UPLOAD);
                break;
            case SOCIAL_FEED_BELROTO_BLOG :
                //BLOG POST VIEW
                item = inflater.inflate(R.layout.layout_item_socialfeed_belroto_blog, viewGroup, false);
                viewHolder = new ItemViewHolder(item, SOCIAL_FEED_BELROTO_BLOG);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        // The switch uses holder.type, not the position argument, and reads the element at the
        // position argument. The cast in each case must therefore match what getItemViewType
        // chose for that element. Header and footer types fall through with nothing bound.
        switch (holder.type)
        {
            case COMMENT_NORMAL :
                prepareCommentNormalItem(holder, (Comment.Normal)objects.get(position), position);
                break;
            // All social feed types share prepareSocialFeedItem. The differences come from which
            // views the holder found, because that method checks optional views for null.
            case SOCIAL_FEED_FACEBOOK:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                break;
            case SOCIAL_FEED_FACEBOOK_NOIMAGE:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                break;
            case SOCIAL_FEED_TWITTER:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                break;
            case SOCIAL_FEED_INSTAGRAM:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                break;
            case SOCIAL_FEED_BELROTO_VIDEO:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                break;
            case SOCIAL_FEED_BELROTO_VIDEO_NOIMAGE:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                break;
            // Upload items also wire the bottom start area to onVideoClick. The handler reads the
            // element at the holder's adapter position when tapped, not the element captured at
            // bind time.
            case SOCIAL_FEED_BELROTO_UPLOAD:
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                holder.bottomLayoutStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener!= null)
                            listener.onVideoClick(((SocialFeedItem)objects.get(holder.getAdapterPosition())).getUrl(), ((SocialFeedItem)objects.get(holder.getAdapterPosition())).getVideo());
                    }
                });
                break;
            case SOCIAL_FEED_BELROTO_BLOG :
                prepareSocialFeedItem(holder, (SocialFeedItem)objects.get(position));
                // Blog items hide the platform icon after the shared preparation, so this step
                // must come after prepareSocialFeedItem.
                if (holder.imgSocialType != null)
                    holder.imgSocialType.setVisibility(View.GONE);
                break;
            // Video wall posts bind a muted, looping VideoView and report playback through
            // analytics. The model item receives the loading image now and the MediaPlayer once it
            // is prepared, so code holding the item can reach the live player.
            case WALL_NORMAL_VIDEO :
                final Wall.Normal normalVideo = (Wall.Normal)objects.get(position);
                // The video address comes from the "url" entry of videoObjectsString.
                // getItemViewType sends an item here only when getVideo() is non-null.
                Uri uri = Uri.parse(normalVideo.getVideo().videoObjectsString.get("url"));
                // The model keeps the loading image of whichever holder bound it most recently.
                normalVideo.imgVideoLoading = holder.imgVideoLoading;
                // The shared blink runs on the loading image until onPrepared clears it and hides
                // the image.
                holder.imgVideoLoading.startAnimation(animation);
                // loadStart marks when this video's URI is set, and onPrepared measures the
                // preparation time from it; end and total are adapter fields shared by all video
                // holders.
                final long loadStart = Calendar.getInstance().getTimeInMillis();
                if (uri != null)
                {
                    try
                    {
                        //Show video loading image and the sound icon
                        holder.imgVideoVolume.setVisibility(View.VISIBLE);
                        holder.imgVideoLoading.setVisibility(View.VISIBLE);
                        //Show the main layout of the video view
                        holder.layoutVideoView.setVisibility(View.VISIBLE);
                        // Passing null removes the playback controls, so the only interaction is
                        // the tap handler set in onPrepared.
                        holder.videoView.setMediaController(null);
                        holder.videoView.setVideoURI(uri);
                        holder.videoView.requestFocus();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Returning true marks the error as handled. VideoView then shows no error dialog
                // and does not call its completion listener, and because onPrepared never runs,
                // the loading image keeps blinking.
                holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        return true;
                    }
                });
                // Runs once the stream is ready. It reports the start, mutes the player and plays,
                // installs looping, stores the player on the model, hides the loading image, and
                // only then lets a tap on the video area toggle sound.
                holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp)
                    {
                        //Analytics
                        end = Calendar.getInstance().getTimeInMillis();
                        // total is the time from setting the URI to preparation; for example, a
                        // URI set at 1000 ms and prepared at 3500 ms gives 2500. That value is
                        // sent with the video object by SendVideoRequestsTask.
                        total = end - loadStart;
                        // The event label includes the video's "id" entry, so each video gets its
                        // own analytics path ending in /start.
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_video/" + normalVideo.getVideo().videoObjectsString.get("id") + "/start");
                        new SendVideoRequestsTask(normalVideo.getVideo(), total, activity, utils).execute();
                        //Prepare wall video view
                        mp.setVolume(0f, 0f);
                        normalVideo.isSoundOn = false;
                        mp.start();
                        //Loop the video and report each replay
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                //Analytics
                                final long loopStart = Calendar.getInstance().getTimeInMillis();
                                // Seeking to 0 and starting again replays the clip when it ends.
                                // The start and end taken around these two calls measure only
                                // their own duration, and that is what the replay reports as
                                // total.
                                mp.seekTo(0);
                                mp.start();
                                end = Calendar.getInstance().getTimeInMillis();
                                total = end - loopStart;
                                utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_video/" + normalVideo.getVideo().videoObjectsString.get("id") + "/start");
                                new SendVideoRequestsTask(normalVideo.getVideo(), total, activity, utils).execute();
                            }
                        });
                        // Stored on the model so the player is reachable after this callback;
                        // normalVideo is the element captured at bind time.
                        normalVideo.mediaPlayer = mp;
                        // Clearing the animation stops the infinite blink on this view before it
                        // is hidden.
                        holder.imgVideoLoading.clearAnimation();
                        holder.imgVideoLoading.setVisibility(View.GONE);
                        // The tap handler reads and flips isSoundOn on the model, not the holder,
                        // so the sound state belongs to the post. It sets both channels to full or
                        // zero volume and swaps the volume icon to match.
                        holder.layoutVideoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // Any exception while toggling is printed, and the tap has no
                                // further effect.
                                try
                                {
                                    //Analytics
                                    if (!normalVideo.isSoundOn)
                                    {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_video_sound_on");
                                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_on);
                                        mp.setVolume(1f, 1f);
                                        normalVideo.isSoundOn = true;
                                    }
                                    else
                                    {
                                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_video_sound_off");
                                        holder.imgVideoVolume.setImageResource(R.drawable.ic_video_volume_off);
                                        mp.setVolume(0f, 0f);
                                        normalVideo.isSoundOn = false;
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                // The shared wall fields are bound after the video setup, as they are for the
                // other two wall types.
                prepareWallNormalItem(holder, normalVideo);
                break;
            case WALL_NORMAL_IMAGE :
                // Image wall posts get an explicit picture height before loading, so the row has
                // its final size before the image arrives.
                Wall.Normal normal = (Wall.Normal)objects.get(position);
                // A ratio below 1 gets a fixed height of 350 dp. Otherwise the height is the
                // screen width divided by the ratio; for example, a width of 1080 px and a ratio
                // of 1.5 give 720 px, and a ratio of 1 gives a square.
                if (normal.getRatio() < 1)
                    holder.imgPicture.getLayoutParams().height = (int) utils.pxFromDp(activity, 350);
                else
                {
                    double x = width / normal.getRatio();
                    holder.imgPicture.getLayoutParams().height = (int) x;
                }
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgPicture, normal.getImage());
                prepareWallNormalItem(holder, normal);
                break;
            case WALL_NORMAL_NOIMAGE :
                prepareWallNormalItem(holder, (Wall.Normal)objects.get(position));
                break;
        }

        // Fires on every bind of position 0, not just once, so a listener that loads more data
        // here can be triggered again by scrolling back to that row.
        if (objects != null && position == 0 && listener != null)
            listener.onAtTheEndOfView();

    }

    @Override
    public int getItemViewType(int position)
    {
        int type;

        // The checks run in order on the element's class; an element that matches none of them
        // yields -1.
        if (objects.get(position) instanceof Comment.Header)
            type = COMMENT_HEADER;
        else if (objects.get(position) instanceof Comment.Normal)
            type = COMMENT_NORMAL;
        else if (objects.get(position) instanceof Comment.Footer)
            type = COMMENT_FOOTER;
        else if (objects.get(position) instanceof Wall.Normal)
        {
            //Check if the post is a video post or not
            Wall.Normal normal = (Wall.Normal)objects.get(position);
            // A non-null video wins. Otherwise the literal string "null" in the image field marks
            // a post without a picture, so getImage() must not return null here.
            type = normal.getVideo() != null ? (WALL_NORMAL_VIDEO) : (normal.getImage().equals("null") ? WALL_NORMAL_NOIMAGE : WALL_NORMAL_IMAGE);
        }
        else if (objects.get(position) instanceof SocialFeedItem)
        {
            SocialFeedItem socialFeedItem = (SocialFeedItem)objects.get(position);
            // The platform string selects the layout. Facebook items and announcements from the
            // "belroto" platform also split on the "null" image marker, and any other "belroto"
            // type uses the upload layout.
            switch (socialFeedItem.getPlatform())
            {
                case "facebook":
                    type = socialFeedItem.getImage().equals("null") ? SOCIAL_FEED_FACEBOOK_NOIMAGE : SOCIAL_FEED_FACEBOOK;
                    break;
                case "twitter":
                    type = SOCIAL_FEED_TWITTER;
                    break;
                case "instagram":
                    type = SOCIAL_FEED_INSTAGRAM;
                    break;
                case "belroto":
                    if (socialFeedItem.getType().equals("announcement"))
                        type = socialFeedItem.getImage().equals("null") ? SOCIAL_FEED_BELROTO_VIDEO_NOIMAGE : SOCIAL_FEED_BELROTO_VIDEO;
                    else
                        type = SOCIAL_FEED_BELROTO_UPLOAD;
                    break;
                case "blog":
                    type = SOCIAL_FEED_BELROTO_BLOG;
                    break;
                default:
                    // An unknown platform yields -1, which onCreateViewHolder has no case for.
                    type = -1;
                    break;
            }

        }
        else
            type = -1;

        return type;
    }

    @Override
    public int getItemCount()
    {
        // Every element counts as one row, including header and footer markers.
        return objects.size();
    }

    /**
     * One holder class serves all layouts. The type field decides which view references the
     * constructor looks up, and references for other layouts stay null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The view type this holder was created for, fixed for its lifetime; onBindViewHolder
         * switches on it.
         */
        int type = 0;
        //Header
        RelativeLayout mainLayout;

        //Master
        ImageView imgAvatar, imgBadge;
        ImageView imgDelete, imgLike;
        ImageButton btnReplyComment;
        TextView txtViewTitle, txtViewMessage, txtViewDate, txtViewLikeCount;
        RelativeLayout likeLayout;

        TextView txtViewComment;

        //Wall Video View
        LinearLayout layoutVideoView;
        VideoView videoView;
        ImageView imgVideoLoading, imgVideoVolume;

        //Wall Normal Item
        ImageView imgPicture, imgGift;
        RelativeLayout commentLayout, layoutLastComment, layoutIndicator;
        ImageView imgComment, imgAvatarLastComment;
        TextView txtViewLastComment;
        ImageView imgIndicator, imgBadgeLastComment, imgSecondIndicator, imgPartnerLike;

        //Ad banner
        WebView webViewBanner;

        //Social Feed Item
        RelativeLayout redirectLayout, bottomLayoutStart;
        ImageView imgOpenWebView;
        TextView txtViewMesssage, txtViewOpenWebView, txtViewBlogTitle;
        RelativeLayout rootView;
        ImageView imgSocialType;


        /**
         * Calls findViewById only for the ids the chosen layout is expected to contain. Type 2
         * looks up nothing, and fields not assigned here stay null, which is why the prepare
         * methods check some views before using them.
         */
        public ItemViewHolder(View view, int type)
        {
            super(view);
            this.type = type;
            switch (type)
            {
                case COMMENT_HEADER :
                    //HEADER VIEW
                    this.mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout);
                    break;
                case COMMENT_NORMAL :
                    //COMMENT NORMAL VIEW
                    this.imgAvatar = (ImageView)view.findViewById(R.id.imgAvatar);
                    this.imgBadge = (ImageView)view.findViewById(R.id.imgBadge);
                    this.imgDelete = (ImageView)view.findViewById(R.id.imgDelete);
                    this.imgLike = (ImageView)view.findViewById(R.id.imgLike);
                    this.txtViewTitle = (TextView)view.findViewById(R.id.txtViewTitle);
                    this.txtViewMessage = (TextView)view.findViewById(R.id.txtViewMessage);
                    this.txtViewDate = (TextView)view.findViewById(R.id.txtViewDate);
                    this.txtViewLikeCount = (TextView)view.findViewById(R.id.txtViewLikeCount);
                    this.mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout);
                    this.likeLayout = (RelativeLayout)view.findViewById(R.id.likeLayout);
                    this.btnReplyComment = (ImageButton)view.findViewById(R.id.btnReplyComment);
                    break;
                // The video layout's own views are found first; initializeWallNormalItem then
                // fills the fields shared with the other wall layouts.
                case WALL_NORMAL_VIDEO :
                    //WALL VIDEO VIEW
                    this.layoutVideoView = (LinearLayout)view.findViewById(R.id.layoutVideoView);
                    this.videoView = (VideoView)view.findViewById(R.id.videoView);
                    this.imgVideoLoading = (ImageView)view.findViewById(R.id.imgVideoLoading);
                    this.imgVideoVolume = (ImageView)view.findViewById(R.id.imgVideoVolume);
                    initializeWallNormalItem(this, view);
                    break;
                case WALL_NORMAL_IMAGE :
                    //WALL NORMAL IMAGE VIEW
                    this.imgPicture = (ImageView)view.findViewById(R.id.imgPicture);
                    initializeWallNormalItem(this, view);
                    break;
                case WALL_NORMAL_NOIMAGE :
                    //WALL NORMAL VIEW WITHOUT IMAGE
                    initializeWallNormalItem(this, view);
                    break;
                case SOCIAL_FEED_FACEBOOK :
                    //SOCIAL FEED FACEBOOK
                    initializeSocialFeedItem(this, view);
                    break;
                case SOCIAL_FEED_FACEBOOK_NOIMAGE :
                    //SOCIAL FEED FACEBOOK NO IMAGE
                    initializeSocialFeedItem(this, view);
                    break;
                case SOCIAL_FEED_TWITTER :
                    //SOCIAL FEED TWITTER
                    initializeSocialFeedItem(this, view);
                    break;
                case SOCIAL_FEED_INSTAGRAM :
                    //SOCIAL FEED INSTAGRAM
                    initializeSocialFeedItem(this, view);
                    break;
                case SOCIAL_FEED_BELROTO_VIDEO :
                    //SOCIAL FEED BELROTO VIDEO
                    initializeSocialFeedItem(this, view);
                    break;
                case SOCIAL_FEED_BELROTO_VIDEO_NOIMAGE :
                    //SOCIAL FEED BELROTO VIDEO WITHOUT IMAGE
                    initializeSocialFeedItem(this, view);
                    break;
                // Upload and blog holders look up some views before initializeSocialFeedItem runs.
                // That method finds several of the same ids again and assigns them to the same
                // fields.
                case SOCIAL_FEED_BELROTO_UPLOAD :
                    //SOCIAL FEED BELROTO UPLOAD
                    this.imgPicture = (ImageView)view.findViewById(R.id.imgPicture);
                    this.redirectLayout = (RelativeLayout)view.findViewById(R.id.redirectLayout);
                    this.imgOpenWebView = (ImageView)view.findViewById(R.id.imgOpenWebView);
                    this.bottomLayoutStart = (RelativeLayout)view.findViewById(R.id.bottomLayoutStart);
                    this.txtViewOpenWebView = (TextView)view.findViewById(R.id.txtViewOpenWebView);
                    this.rootView = (RelativeLayout)view.findViewById(R.id.rootView);
                    initializeSocialFeedItem(this, view);
                    break;
                case SOCIAL_FEED_BELROTO_BLOG :
                    //BLOG POST VIEW
                    this.rootView = (RelativeLayout)view.findViewById(R.id.rootView);
                    this.imgPicture = (ImageView)view.findViewById(R.id.imgPicture);
                    this.imgSocialType = (ImageView)view.findViewById(R.id.imgSocialType);
                    this.txtViewBlogTitle = (TextView)view.findViewById(R.id.txtViewBlogTitle);
                    initializeSocialFeedItem(this, view);
                    break;
            }
        }
    }

    /**
     * Initialize a single wall item (that covers videos, images and simple posts)
     * @param itemViewHolder ItemViewHolder
     * @param view View containing the related view holder
     */
    public void initializeWallNormalItem(ItemViewHolder itemViewHolder, View view)
    {
        // Fills the fields that prepareWallNormalItem uses. A missing id leaves its field null,
        // and prepareWallNormalItem uses most of these fields without a null check, so every wall
        // layout needs these ids.
        itemViewHolder.mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout);
        itemViewHolder.imgDelete = (ImageView)view.findViewById(R.id.imgDelete);
        itemViewHolder.imgLike = (ImageView)view.findViewById(R.id.imgLike);
        itemViewHolder.likeLayout = (RelativeLayout) view.findViewById(R.id.likeLayout);
        itemViewHolder.imgGift = (ImageView)view.findViewById(R.id.imgGift);
        itemViewHolder.commentLayout = (RelativeLayout)view.findViewById(R.id.commentLayout);
        itemViewHolder.layoutLastComment = (RelativeLayout)view.findViewById(R.id.layoutLastComment);
        itemViewHolder.imgComment = (ImageView)view.findViewById(R.id.imgComment);
        itemViewHolder.imgAvatarLastComment = (ImageView)view.findViewById(R.id.imgAvatarLastComment);
        itemViewHolder.txtViewComment = (TextView)view.findViewById(R.id.txtViewComment);
        itemViewHolder.txtViewLastComment = (TextView)view.findViewById(R.id.txtViewLastComment);
        itemViewHolder.imgBadge = (ImageView)view.findViewById(R.id.imgBadge);
        itemViewHolder.layoutIndicator = (RelativeLayout)view.findViewById(R.id.layoutIndicator);
        itemViewHolder.imgIndicator = (ImageView)view.findViewById(R.id.imgIndicator);
        itemViewHolder.imgPartnerLike = (ImageView)view.findViewById(R.id.imgPartnerLike);
        itemViewHolder.imgSecondIndicator = (ImageView)view.findViewById(R.id.imgSecondIndicator);
        itemViewHolder.txtViewTitle = (TextView)view.findViewById(R.id.txtViewTitle);
        itemViewHolder.txtViewMessage = (TextView)view.findViewById(R.id.txtViewMessage);
        itemViewHolder.txtViewDate = (TextView)view.findViewById(R.id.txtViewDate);
        itemViewHolder.imgAvatar = (ImageView)view.findViewById(R.id.imgAvatar);
        itemViewHolder.txtViewLikeCount = (TextView)view.findViewById(R.id.txtViewLikeCount);
        itemViewHolder.imgBadgeLastComment = (ImageView)view.findViewById(R.id.imgBadgeLastComment);
        // The banner WebView is looked up under the adWebView id.
        itemViewHolder.webViewBanner = (WebView)view.findViewById(R.id.adWebView);
    }

    /**
     * Finds the social feed views and applies the loaded fonts once, since these view roles do not
     * change when the holder is rebound. The message view goes into txtViewMesssage, the field
     * prepareSocialFeedItem reads, not into txtViewMessage.
     */
    public void initializeSocialFeedItem(ItemViewHolder itemViewHolder, View view)
    {
        itemViewHolder.txtViewTitle = (TextView)view.findViewById(R.id.txtViewTitle);
        itemViewHolder.txtViewMesssage = (TextView)view.findViewById(R.id.txtViewMessage);
        itemViewHolder.txtViewDate = (TextView)view.findViewById(R.id.txtViewDate);
        itemViewHolder.imgAvatar = (ImageView)view.findViewById(R.id.imgAvatar);
        itemViewHolder.imgOpenWebView = (ImageView)view.findViewById(R.id.imgOpenWebView);
        itemViewHolder.txtViewOpenWebView = (TextView)view.findViewById(R.id.txtViewOpenWebView);
        itemViewHolder.txtViewLikeCount = (TextView)view.findViewById(R.id.txtViewLikeCount);
        itemViewHolder.rootView = (RelativeLayout)view.findViewById(R.id.rootView);
        itemViewHolder.imgLike = (ImageView)view.findViewById(R.id.imgLike);
        itemViewHolder.redirectLayout = (RelativeLayout)view.findViewById(R.id.redirectLayout);
        itemViewHolder.likeLayout = (RelativeLayout)view.findViewById(R.id.likeLayout);
        itemViewHolder.commentLayout = (RelativeLayout) view.findViewById(R.id.commentLayout);
        itemViewHolder.imgBadgeLastComment = (ImageView)view.findViewById(R.id.imgBadgeLastComment);
        itemViewHolder.txtViewLastComment = (TextView)view.findViewById(R.id.txtViewLastComment);
        itemViewHolder.layoutLastComment = (RelativeLayout)view.findViewById(R.id.layoutLastComment);
        itemViewHolder.imgAvatarLastComment = (ImageView)view.findViewById(R.id.imgAvatarLastComment);
        //Not every social feed layout has an image
        try
        {
            // findViewById returns null for a missing id. Layouts without a picture therefore
            // leave imgPicture null, which the prepare methods check before use.
            itemViewHolder.imgPicture = (ImageView)view.findViewById(R.id.imgPicture);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Title, date, message and like count views are styled without null checks, so every
        // social feed layout must contain them; only the open-web-view label is optional.
        if (tfMedium != null)
            itemViewHolder.txtViewTitle.setTypeface(tfMedium);
        if (tfRegular != null)
        {
            itemViewHolder.txtViewDate.setTypeface(tfRegular);
            itemViewHolder.txtViewMesssage.setTypeface(tfRegular);
            if (itemViewHolder.txtViewOpenWebView != null)
            {
                try
                {
                    itemViewHolder.txtViewOpenWebView.setTypeface(tfRegular);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            itemViewHolder.txtViewLikeCount.setTypeface(tfRegular);
        }
    }

    /**
     * Prepares a comment item (layout_item_comment.xml) for showing the normal comments
     * @param holder ItemViewHolder
     * @param commentNormal Comment.Normal
     * @param position int
     */
    public void prepareCommentNormalItem(ItemViewHolder holder, final Comment.Normal commentNormal, final int position)
    {
        // The literal string "null" marks a missing avatar. Only a real avatar is loaded, as a
        // 50-size circle, and made clickable to open the author's profile with the "userId" extra.
        if (!commentNormal.getUserAvatar().equals("null"))
        {
            GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, commentNormal.getUserAvatar(), 50);
            holder.imgAvatar.setClickable(true);
            holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent in = new Intent(v.getContext(), ProfileActivity.class);
                    in.putExtra("userId", commentNormal.getUserId());
                    v.getContext().startActivity(in);
                }
            });
        }
        else
        {
            holder.imgAvatar.setImageDrawable(null);
            holder.imgAvatar.setOnClickListener(null);
            holder.imgAvatar.setClickable(false);
        }
        // Any exception while loading the badge is printed and binding continues. A missing badge
        // is hidden with INVISIBLE, so the row keeps its layout space.
        try
        {
            if (commentNormal.getBadge() != null)
            {
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, commentNormal.getBadge().getImage());
                holder.imgBadge.setVisibility(View.VISIBLE);
            }
            else
                holder.imgBadge.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //Fonts
        if (tfMedium != null)
            holder.txtViewTitle.setTypeface(tfMedium);
        // Fonts are applied on every bind; a null typeface from a failed load leaves the layout's
        // own font.
        if (tfRegular != null)
        {
            holder.txtViewDate.setTypeface(tfRegular);
            holder.txtViewMessage.setTypeface(tfRegular);
            holder.txtViewLikeCount.setTypeface(tfRegular);
        }

        //Check the user that has posted the comment and show the delete button accordingly
        if (commentNormal.getUserId().equals(localStorage.getString("belroto_user_id", "")))
        {
            // Delete is offered only when the comment's author id equals the stored user id; when
            // no one is logged in, the stored value is empty.
            holder.imgDelete.setVisibility(View.VISIBLE);
            //Handle delete operation for user's own comment
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // position is the bind position, passed so the
                    // listener can remove that row.
                    if (listener != null)
                        listener.onDeleteClick(commentNormal.getId(), commentNormal.getUserId(), position);
                }
            });
        }
        else
            holder.imgDelete.setVisibility(View.GONE);
        // The condition holds only for formatted text longer than five characters. The text is
        // then cut one character past its first '.', any ".0" is removed and "B" is appended. For
        // example, "1.000.000" becomes "1.0", then "1", then "1B", while "12.345.678" becomes
        // "12.3B".
        if (Utils.formatNumber(commentNormal.getLikes()).length() >= 5 && Utils.formatNumber(commentNormal.getLikes()).length() != 5)
        {
            String formattedIndicator = Utils.formatNumber(commentNormal.getLikes());
            formattedIndicator = formattedIndicator.substring(0, formattedIndicator.indexOf(".")+2);
            if (formattedIndicator.contains(".0"))
                formattedIndicator = formattedIndicator.replace(".0", "");
            formattedIndicator += "B";
            holder.txtViewLikeCount.setText(formattedIndicator);
        }
        else
        {
            // Shorter texts get trailing spaces up to five characters; for example, "42" gets
            // three spaces. The tap handler must therefore strip spaces before parsing.
            int space = 5-Utils.formatNumber(commentNormal.getLikes()).length();
            String text = Utils.formatNumber(commentNormal.getLikes());
            for (int i=0; i<space; i++)
                text += " ";
            holder.txtViewLikeCount.setText(text);
        }

        //Liked comments are kept in localstorage under their identifier with the _like suffix
        //Check if the user have liked this comment or not
        if (localStorage.getString(commentNormal.getId()+"_like", "").equals(""))
        {
            // Like state is rebuilt from LocalStorage on every bind, overwriting the model's flag,
            // and it drives both the count color and the heart icon.
            commentNormal.setLiked(false);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
        }
        else
        {
            commentNormal.setLiked(true);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
        }
        // The tap handler changes the count on screen at once instead of waiting for whatever the
        // listener does.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With no stored user id, the tap only opens the login prompt with a fixed
                // message, posted to the UI thread; nothing is counted or saved.
                if (localStorage.getString("belroto_user_id", "").equals(""))
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "Yorumu be\u011fenebilmek i\u00e7in\nsosyal medya hesaplar\u0131n\u0131z\u0131 kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                }
                else
                {
                    // The listener hears about every tap from a logged-in user, with the item kind
                    // "comment", before the local state flips.
                    if (listener != null)
                        listener.onLikeClick(commentNormal.getId(), "comment");
                    // isLiked was set from LocalStorage at bind time and is flipped after each
                    // tap, so consecutive taps alternate between unlike and like.
                    if (commentNormal.isLiked())
                    {
                        //If user was liked the comment, user is trying to unlike
                        if (!holder.txtViewLikeCount.getText().toString().contains("B"))
                        {
                            // The count is parsed back from the displayed text after removing the
                            // padding spaces and any '.' or ',' separators, so "1.234" becomes
                            // 1234. Abbreviated texts containing "B" skip this block and keep
                            // their text.
                            String numberLike = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int intCount = Integer.parseInt(numberLike);
                            // A count that is already zero is not decremented.
                            if (intCount != 0)
                            {
                                //Decrement the count and set the liked_count
                                intCount--;
                                commentNormal.setLikes(String.valueOf(intCount));
                                // After the change, a text shorter than four characters is padded
                                // to four, so 7 becomes "7" followed by three spaces; longer texts
                                // are shown as formatted.
                                if (Utils.formatNumber(String.valueOf(intCount)).length() < 4)
                                {
                                    int space = 4-Utils.formatNumber(String.valueOf(intCount)).length();
                                    String text = Utils.formatNumber(String.valueOf(intCount));
                                    for (int i=0; i<space; i++)
                                        text += " ";
                                    holder.txtViewLikeCount.setText(text);
                                }
                                else
                                    holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(intCount)));
                            }
                        }
                        // Color, model flag, stored marker and icon change even when an
                        // abbreviated count text was left untouched.
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                        commentNormal.setLiked(false);
                        //Remove the comment identifier from localstorage
                        localStorage.remove(commentNormal.getId() + "_like");
                        // With the marker removed, the next bind shows this comment as not liked.
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/unlike");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
                    }
                    else
                    {
                        //If user didn't liked the comment, user is trying to like
                        if (!holder.txtViewLikeCount.getText().toString().contains("B"))
                        {
                            String numberLike = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int intCount = Integer.parseInt(numberLike);
                            //Increment the count and set the liked_count
                            intCount++;
                            // The new count is stored on the model as a string, so the next bind
                            // formats it from there.
                            commentNormal.setLikes(String.valueOf(intCount));
                            if (Utils.formatNumber(String.valueOf(intCount)).length() < 4)
                            {
                                int space = 4-Utils.formatNumber(String.valueOf(intCount)).length();
                                String text = Utils.formatNumber(String.valueOf(intCount));
                                for (int i=0; i<space; i++)
                                    text += " ";
                                holder.txtViewLikeCount.setText(text);
                            }
                            else
                                holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(intCount)));
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
                        // The marker saved next makes later binds, including those of new holders,
                        // show the comment as liked.
                        commentNormal.setLiked(true);
                        //Save the comment identifier to localstorage
                        localStorage.save(commentNormal.getId() + "_like", "liked");
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/like");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
                    }
                }

            }
        });
        // Reply passes the author's name and id to the listener; nothing changes locally.
        holder.btnReplyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onReplyComment(commentNormal.getUserName(), commentNormal.getUserId());
            }
        });
        // The date text is shown exactly as the model provides it.
        holder.txtViewDate.setText(commentNormal.getSentAt());
        holder.txtViewTitle.setText(commentNormal.getUserName());
        // Author names are drawn in the theme's dark vibrant color and open the profile screen
        // with the "userId" extra when tapped.
        holder.txtViewTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        holder.txtViewTitle.setClickable(true);
        holder.txtViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(v.getContext(), ProfileActivity.class);
                in.putExtra("userId", commentNormal.getUserId());
                v.getContext().startActivity(in);
            }
        });
        // A mention is shown as the mentioned name, a space, then the comment, and only the name's
        // characters carry the clickable span.
        if (commentNormal.hasMention())
        {
            //Provide a mention (@mention) for mentioned user
            ClickableSpan clickableSpan1 = new ClickableSpan() {

                // Opens the mentioned user's profile, not the author's, using mentionedUserId.
                @Override
                public void onClick(View widget)
                {
                    Intent in = new Intent(widget.getContext(), ProfileActivity.class);
                    in.putExtra("userId", commentNormal.mentionedUserId);
                    widget.getContext().startActivity(in);
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    // linkColor is set before calling super, which paints the span in
                    // ds.linkColor.
                    ds.linkColor = Theme.DARK_VIBRANT_BACKGROUND;
                    ds.setUnderlineText(false);
                    super.updateDrawState(ds);
                }
            };
            SpannableString spanString = new SpannableString(commentNormal.mentionedUsername + " " +commentNormal.getComment());
            // The span covers indices 0 up to the name's length, so a 6-character name covers
            // characters 0 to 5 and the following space stays plain. EXCLUSIVE_EXCLUSIVE keeps the
            // span from growing when text is inserted at its edges.
            spanString.setSpan(clickableSpan1, 0, commentNormal.mentionedUsername.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.txtViewMessage.setText(spanString);
            // Without LinkMovementMethod, a TextView does not pass taps to its ClickableSpans, so
            // the mention would open nothing.
            holder.txtViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
            holder.txtViewMessage.setText(commentNormal.getComment());
    }

    /**
     * Prepare a wall item (a video, image or a simple post)
     * @param holder ItemViewHolder
     * @param normal Wall.Normal
     */
    public void prepareWallNormalItem(ItemViewHolder holder, final Wall.Normal normal)
    {
        // The listener is told about a pinned post on every bind of it, not only the first.
        if (normal.isPinned() && listener != null)
            listener.onPinnedItemFound(normal);
        //If wall is pinned show the pin indicator
        if (normal.isPinned())
        {
            holder.imgSecondIndicator.setVisibility(View.VISIBLE);
            // The pin kind picks the icon: "ad" and "partner" each have their own.
            if (normal.getPinnedString().equals("ad"))
                holder.imgSecondIndicator.setImageResource(R.drawable.ic_pinned);
            else if (normal.getPinnedString().equals("partner"))
                holder.imgSecondIndicator.setImageResource(R.drawable.ic_userpinned);
        }
        else
            holder.imgSecondIndicator.setVisibility(View.GONE);
        // Posts liked by the partner show both the indicator and the partner-like image; otherwise
        // both are removed from the layout.
        if (normal.isLikedByPartner())
        {
            holder.imgIndicator.setVisibility(View.VISIBLE);
            holder.imgPartnerLike.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgIndicator.setVisibility(View.GONE);
            holder.imgPartnerLike.setVisibility(View.GONE);
        }

        // Wall posts never show delete, even when the post belongs to the current user.
        holder.imgDelete.setVisibility(View.GONE);
        // Only the "post" and "gift" types change the gift icon; any other type leaves its current
        // visibility.
        if (normal.getType().equals("post"))
            holder.imgGift.setVisibility(View.GONE);
        else if (normal.getType().equals("gift"))
            holder.imgGift.setVisibility(View.VISIBLE);

        // Avatar and badge follow the same "null" marker and INVISIBLE rules as comments, and a
        // failure in either is printed without stopping the bind.
        try
        {
            if (!normal.getAvatar().equals("null"))
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, normal.getAvatar(), 50);
            if (normal.getBadge() != null)
            {
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, normal.getBadge().getImage());
                holder.imgBadge.setVisibility(View.VISIBLE);
            }
            else
                holder.imgBadge.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The comment preview areas are always hidden for wall posts.
        holder.commentLayout.setVisibility(View.GONE);
        holder.layoutLastComment.setVisibility(View.GONE);
        // Builds params anchored to the bottom right of a RelativeLayout parent, with 10 dp
        // margins on the left, top and right.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_END exists only from API 17, so it is added only there; ALIGN_PARENT_RIGHT
        // is added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins((int)utils.pxFromDp(activity, 10), (int)utils.pxFromDp(activity, 10), (int)utils.pxFromDp(activity, 10), 0);
        // Clearing the background resource and then setting white resets whatever a recycled
        // holder showed before.
        holder.mainLayout.setBackgroundResource(0);
        holder.mainLayout.setBackgroundColor(Color.WHITE);
        //Fonts
        if (tfMedium != null)
            holder.txtViewTitle.setTypeface(tfMedium);
        if (tfRegular != null)
        {
            holder.txtViewDate.setTypeface(tfRegular);
            holder.txtViewMessage.setTypeface(tfRegular);
            holder.txtViewLikeCount.setTypeface(tfRegular);
        }
        // Name, message and date are set as given, and the name uses the theme's dark vibrant
        // color, like comment authors.
        holder.txtViewTitle.setText(normal.getName());
        holder.txtViewTitle.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);
        holder.txtViewMessage.setText(normal.getMessage());
        holder.txtViewDate.setText(normal.getDate());
        // Uses the same abbreviation and five-character padding as prepareCommentNormalItem; for
        // example, "1.000.000" shows as "1B" and "42" is padded to five characters.
        if (Utils.formatNumber(normal.getLikes()).length() >= 5 && Utils.formatNumber(normal.getLikes()).length() != 5)
        {
            String formattedIndicator = Utils.formatNumber(normal.getLikes());
            formattedIndicator = formattedIndicator.substring(0, formattedIndicator.indexOf(".")+2);
            if (formattedIndicator.contains(".0"))
                formattedIndicator = formattedIndicator.replace(".0", "");
            formattedIndicator += "B";
            holder.txtViewLikeCount.setText(formattedIndicator);
        }
        else
        {
            int space = 5-Utils.formatNumber(normal.getLikes()).length();
            String text = Utils.formatNumber(normal.getLikes());
            for (int i=0; i<space; i++)
                text += " ";
            holder.txtViewLikeCount.setText(text);
        }
        //Liked wall posts are kept in localstorage under their identifier with the _like suffix
        //Check if the user have liked this wall post or not
        if (localStorage.getString(normal.getId()+"_like", "").equals(""))
        {
            // Uses the same LocalStorage marker scheme as comments, keyed by the wall post id.
            normal.setLiked(false);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
        }
        else
        {
            normal.setLiked(true);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
        }
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A logged-out user gets the login prompt, with its own fixed message, instead of
                // a like.
                if (localStorage.getString("belroto_user_id", "").equals(""))
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "Yorum yapmak i\u00e7in\nsosyal medya hesaplar\u0131n\u0131z\u0131 kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                }
                else
                {
                    // The listener receives the kind "wall"; the local toggle below follows the
                    // same steps as for comments.
                    if (listener != null)
                        listener.onLikeClick(normal.getId(), "wall");
                    if (normal.isLiked())
                    {
                        //If user was liked the wall post, user is trying to unlike
                        if (!holder.txtViewLikeCount.getText().toString().contains("B"))
                        {
                            String numberLike = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int intCount = Integer.parseInt(numberLike);
                            // A count that is already zero is not decremented.
                            if (intCount != 0)
                            {
                                //Decrement the count and set the liked_count
                                intCount--;
                                normal.setLikes(String.valueOf(intCount));
                                if (Utils.formatNumber(String.valueOf(intCount)).length() < 4)
                                {
                                    int space = 4-Utils.formatNumber(String.valueOf(intCount)).length();
                                    String text = Utils.formatNumber(String.valueOf(intCount));
                                    for (int i=0; i<space; i++)
                                        text += " ";
                                    holder.txtViewLikeCount.setText(text);
                                }
                                else
                                    holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(intCount)));
                            }
                        }

                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                        // The model flag, stored marker, analytics event and icon change whether
                        // or not the count was updated.
                        normal.setLiked(false);
                        //Remove the wall post's identifier from localstorage
                        localStorage.remove(normal.getId() + "_like");
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/unlike");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
                    }
                    else
                    {
                        //If user didn't liked the wall post, user is trying to like
                        if (!holder.txtViewLikeCount.getText().toString().contains("B"))
                        {
                            String numberLike = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int intCount = Integer.parseInt(numberLike);
                            //Increment the count and set the liked_count
                            intCount++;
                            normal.setLikes(String.valueOf(intCount));
                            if (Utils.formatNumber(String.valueOf(intCount)).length() < 4)
                            {
                                int space = 4-Utils.formatNumber(String.valueOf(intCount)).length();
                                String text = Utils.formatNumber(String.valueOf(intCount));
                                for (int i=0; i<space; i++)
                                    text += " ";
                                holder.txtViewLikeCount.setText(text);
                            }
                            else
                                holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(intCount)));
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
                        // "liked" is written under the post id plus "_like"; any non-empty stored
                        // value counts as liked on the next bind.
                        normal.setLiked(true);
                        //Save the wall post identifier to localstorage
                        localStorage.save(normal.getId() + "_like", "liked");
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/like");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
                    }
                }
            }
        });

        //Go to profile page if user pressed on the avatar image
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // When the post has a non-empty redirection, an avatar tap first notifies the
                // listener with "pinned" and the current adapter position. It then always opens
                // the poster's profile using the userid field.
                if (!normal.getRedirection().equals(""))
                {
                    if (listener != null)
                        listener.onItemClicked("pinned", holder.getAdapterPosition());
                }
                Intent in = new Intent(v.getContext(), ProfileActivity.class);
                in.putExtra("userId", normal.userid);
                v.getContext().startActivity(in);
            }
        });
        //Go to profile page if user pressed on the username
        holder.txtViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Uses the same redirection callback and profile opening as the avatar tap.
                if (!normal.getRedirection().equals(""))
                {
                    if (listener != null)
                        listener.onItemClicked("pinned", holder.getAdapterPosition());
                }
                Intent in = new Intent(v.getContext(), ProfileActivity.class);
                in.putExtra("userId", normal.userid);
                v.getContext().startActivity(in);
            }
        });
        //Allow the listener to run callback action if the post has a redirection
        holder.txtViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A message tap does nothing unless the post has a redirection.
                if (!normal.getRedirection().equals(""))
                {
                    if (listener != null)
                        listener.onItemClicked("pinned", holder.getAdapterPosition());
                }
            }
        });
        // Only the image wall layout assigns imgPicture, so video and text-only wall holders skip
        // this handler.
        if (holder.imgPicture != null)
        {
            //Allow listener to run the callback if the post has a redirection
            holder.imgPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!normal.getRedirection().equals(""))
                    {
                        if (listener != null)
                            listener.onItemClicked("pinned", holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Prepare a social feed item (a twitter status, facebook post or an instagram picture etc.)
     * @param holder ItemViewHolder
     * @param socialFeedItem SocialFeedItem
     */
    public void prepareSocialFeedItem(ItemViewHolder holder, final SocialFeedItem socialFeedItem)
    {
        //------//
        //NORMAL//
        //------//
        holder.txtViewLikeCount.setText(Utils.formatNumber(socialFeedItem.getLikes()));
        // Title and message use the literal "null" to mean absent, and an absent value hides its
        // view with GONE instead of setting text.
        holder.txtViewDate.setText(socialFeedItem.getDate());
        //Title might be "null"
        if (!socialFeedItem.getName().equals("null"))
        {
            holder.txtViewTitle.setText(socialFeedItem.getName());
            holder.txtViewTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            //If there is no title, the text view should be hidden.
            if (holder.txtViewTitle != null)
                holder.txtViewTitle.setVisibility(View.GONE);
        }
        //Content might be "null"
        if (!socialFeedItem.getContent().equals("null"))
        {
            holder.txtViewMesssage.setText(socialFeedItem.getContent());
            holder.txtViewMesssage.setVisibility(View.VISIBLE);
        }
        else
        {
            //If there is no content for the social feed item, the view should be hidden.
            if (holder.txtViewMesssage != null)
                holder.txtViewMesssage.setVisibility(View.GONE);
        }
        // The blog title view exists only in the blog layout. It is filled only when the model has
        // a non-null value other than "null", and it is hidden in every other case.
        if (holder.txtViewBlogTitle != null && socialFeedItem.getBlogTitle() != null)
        {
            if (!socialFeedItem.getBlogTitle().equals("null"))
                holder.txtViewBlogTitle.setText(socialFeedItem.getBlogTitle());
            else
            {
                if (holder.txtViewBlogTitle != null)
                    holder.txtViewBlogTitle.setVisibility(View.GONE);
            }
        }
        else
        {
            if (holder.txtViewBlogTitle != null)
                holder.txtViewBlogTitle.setVisibility(View.GONE);
        }
        // The avatar is loaded as a 50-size circle.
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, socialFeedItem.getAvatar(), 50);
        // The picture is loaded only when the holder found an imgPicture and the image field is
        // not "null"; any exception inside is printed and binding continues.
        if (holder.imgPicture != null && !socialFeedItem.getImage().equals("null"))
        {
            try
            {
                if (!socialFeedItem.getImage().equals("null"))
                {
                    //If the socialFeedItem is an announcement, it has it's own image, hence we don't change it's size
                    if (!socialFeedItem.getType().equals("announcement"))
                    {
                        // Pictures of non-announcement items are sized like wall images: 350 dp
                        // for a ratio below 1, otherwise the screen width divided by the ratio, so
                        // 1080 px at a ratio of 2 gives 540 px.
                        if (socialFeedItem.getRatio() < 1)
                            holder.imgPicture.getLayoutParams().height = (int) utils.pxFromDp(activity, 350);
                        else
                        {
                            double x = width / socialFeedItem.getRatio();
                            holder.imgPicture.getLayoutParams().height = (int) x;
                        }
                    }
                    //Load the image
                    if (holder.imgPicture != null)
                    {
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgPicture, socialFeedItem.getImage());
                        // A picture view that was hidden earlier is shown again when an image is
                        // loaded into it.
                        if (holder.imgPicture.getVisibility() == View.GONE)
                            holder.imgPicture.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Comment preview areas are hidden for all social feed items, so every social feed layout
        // must contain commentLayout and layoutLastComment.
        holder.commentLayout.setVisibility(View.GONE);
        holder.layoutLastComment.setVisibility(View.GONE);
        //Show the watch now label for items with a video
        if (holder.imgOpenWebView != null && !socialFeedItem.getVideo().equals(""))
        {
            // The watch label and video icon are set only when the holder has the icon view and
            // the video field is non-empty; getVideo() must not be null here.
            holder.txtViewOpenWebView.setText(activity.getResources().getString(R.string.watch_now));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgOpenWebView, R.drawable.ic_openinvideo);
        }
        //--------------//
        //VARIABLE LIKES//
        //--------------//
        if (Utils.formatNumber(socialFeedItem.getLikes()).length() >= 5 && Utils.formatNumber(socialFeedItem.getLikes()).length() != 5)
        {
            // Overwrites the plain count set at the top with the abbreviated or padded form that
            // comments and walls use.
            String formattedIndicator = Utils.formatNumber(socialFeedItem.getLikes());
            formattedIndicator = formattedIndicator.substring(0, formattedIndicator.indexOf(".")+2);
            if (formattedIndicator.contains(".0"))
                formattedIndicator = formattedIndicator.replace(".0", "");
            formattedIndicator += "B";
            holder.txtViewLikeCount.setText(formattedIndicator);
        }
        else
        {
            int space = 5-Utils.formatNumber(socialFeedItem.getLikes()).length();
            String text = Utils.formatNumber(socialFeedItem.getLikes());
            for (int i=0; i<space; i++)
                text += " ";
            holder.txtViewLikeCount.setText(text);
        }
        //Liked social feed items are kept in localstorage under their identifier with the _like suffix
        //Check if the user have liked this social feed item or not
        if (localStorage.getString(socialFeedItem.getId()+"_like", "").equals(""))
        {
            // Uses the same LocalStorage marker scheme, keyed by the social feed item id.
            socialFeedItem.setLiked(false);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
        }
        else
        {
            socialFeedItem.setLiked(true);
            holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
        }
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A logged-out user sees the login prompt, with the same fixed message as for
                // comment likes.
                if (localStorage.getString("belroto_user_id", "").equals(""))
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "Yorumu be\u011fenebilmek i\u00e7in\nsosyal medya hesaplar\u0131n\u0131z\u0131 kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                }
                else
                {
                    // The listener receives the kind "feed"; the count, color, marker and icon
                    // toggle follow the comment steps.
                    if (listener != null)
                        listener.onLikeClick(socialFeedItem.getId(), "feed");
                    if (socialFeedItem.isLiked())
                    {
                        //If user was liked the social feed item, user is trying to unlike
                        if (!holder.txtViewLikeCount.getText().toString().contains("B"))
                        {
                            // Same parsing as the other like handlers: padding and separators are
                            // stripped before Integer.parseInt, and abbreviated "B" texts are
                            // skipped.
                            String numberLike = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int intCount = Integer.parseInt(numberLike);
                            if (intCount != 0)
                            {
                                //Decrement the count and set the liked_count
                                intCount--;
                                socialFeedItem.setLikes(String.valueOf(intCount));
                                if (Utils.formatNumber(String.valueOf(intCount)).length() < 4)
                                {
                                    int space = 4-Utils.formatNumber(String.valueOf(intCount)).length();
                                    String text = Utils.formatNumber(String.valueOf(intCount));
                                    for (int i=0; i<space; i++)
                                        text += " ";
                                    holder.txtViewLikeCount.setText(text);
                                }
                                else
                                    holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(intCount)));
                            }
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
                        socialFeedItem.setLiked(false);
                        //Remove the social feed item's identifier from localstorage
                        localStorage.remove(socialFeedItem.getId() + "_like");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_unlikefeed);
                    }
                    else
                    {
                        //If user didn't liked the social feed item, user is trying to like
                        if (!holder.txtViewLikeCount.getText().toString().contains("B"))
                        {
                            String numberLike = holder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "");
                            int intCount = Integer.parseInt(numberLike);
                            //Increment the count and set the liked_count
                            intCount++;
                            // The new count is stored on the model as a string, so the next bind
                            // formats it from there.
                            socialFeedItem.setLikes(String.valueOf(intCount));
                            if (Utils.formatNumber(String.valueOf(intCount)).length() < 4)
                            {
                                int space = 4-Utils.formatNumber(String.valueOf(intCount)).length();
                                String text = Utils.formatNumber(String.valueOf(intCount));
                                for (int i=0; i<space; i++)
                                    text += " ";
                                holder.txtViewLikeCount.setText(text);
                            }
                            else
                                holder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(intCount)));
                        }
                        holder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
                        socialFeedItem.setLiked(true);
                        //Save the social feed item identifier to localstorage
                        localStorage.save(socialFeedItem.getId() + "_like", "liked");
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/like");
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgLike, R.drawable.ic_like);
                    }
                }
            }
        });
        try
        {
            // Only layouts that contain redirectLayout get the platform tap handler.
            if (holder.redirectLayout != null)
            {
                holder.redirectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        //Provide callback event for the main layout if the user clicks on an item
                        if (listener != null)
                        {
                            //Check platform and provide different callback intervention
                            switch (socialFeedItem.getPlatform())
                            {
                                // Each known platform goes to its own listener method with the
                                // item's url and video. "blog" and any other platform have no
                                // case, so such taps send nothing.
                                case "facebook" :
                                    listener.onFacebookClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                                case "twitter" :
                                    listener.onTwitterClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                                case "instagram" :
                                    listener.onInstagramClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                                case "belroto" :
                                    listener.onVideoClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Listener for listening some custom events generated on an item
     */
    public interface Listener
    {
        void onCommentClick(Wall.Normal normal, String errorCode);

        /**
         * Called when a facebook item is clicked.
         * @param url String, item url
         * @param video String, item video
         */
        void onFacebookClick(String url, String video);

        /**
         * Called when a twitter item is clicked.
         * @param url String, item url
         * @param video String, item video
         */
        void onTwitterClick(String url, String video);

        /**
         * Called when an instagram item is clicked.
         * @param url String, item url
         * @param video String, item video
         */
        void onInstagramClick(String url, String video);

        /**
         * Called when an belroto video item is clicked.
         * @param url String, item url
         * @param video String, item video
         */
        void onVideoClick(String url, String video);

        /**
         * Called when a user hates a wall item
         * @param id id
         * @param type type
         */
        void onHateClick(String id, String type);

        /**
         * Called when the user clicks like on an item.
         * @param id id
         * @param type item kind: comment, wall or feed
         */
        void onLikeClick(String id, String type);

        /**
         * Called when the user clicked on an item with a redirection
         * @param type type
         * @param position adapter position
         */
        void onItemClicked(String type, int position);

        /**
         * Called when the user wants to reply to a comment
         * @param userName name of the comment's author
         * @param userId id of the comment's author
         */
        void onReplyComment(String userName, String userId);

        /**
         * Called when the item at position 0 is bound
         */
        void onAtTheEndOfView();

        /**
         * Called when that user wants to delete the comment
         */
        void onDeleteClick(String id, String userId, int position);

        /**
         * Called when a pinned wall item is bound
         * @param normal Wall.Normal
         */
        void onPinnedItemFound(Wall.Normal normal);

        void onAdFailed(int currentAd);
    }

}

/*
 * Feeds a RecyclerView with a mixed list of social posts from several platforms and two banner ad
 * slots. getItemViewType maps each entry to a code from 0 to 9 using its class, platform, type and
 * image. onCreateViewHolder inflates the matching layout, and the ItemViewHolder constructor and
 * initializeSocialFeedItem look up its views. onBindViewHolder then fills them through
 * prepareSocialFeedItem or starts an ad load. Like state lives in LocalStorage under the item id
 * plus "_like" and is reread on every bind, while the two AdViewHelper fields persist across binds
 * until invalidateAdsIfNeeded drops expired ones.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.models.SocialFeedItem;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.login.LoginUserInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;

/**
 * Entries in objects are either SocialFeedItem posts or banner marker objects, and a banner
 * entry's position in the list decides where its ad appears among the posts.
 */
public class SocialFeedAdapter extends RecyclerView.Adapter<SocialFeedAdapter.ItemViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list, not a copy, so changes
     * the caller makes show up once the RecyclerView is notified.
     */
    private ArrayList<Object> objects = new ArrayList<Object>();

    Activity activity;
    LayoutInflater inflater;
    /**
     * Supplied by the constructor and used throughout binding; localStorage also holds the like
     * flags, the comment setting, the accent colour and the user id checked on like clicks.
     */
    LocalStorage localStorage;

    /**
     * Screen size in dp, found once in the constructor as pixels divided by density;
     * prepareSocialFeedItem reads width to size feed pictures.
     */
    private float width;
    private float height;
    /**
     * Apart from the constructor, clear() is the only method here that touches this map.
     */
    HashMap<Integer, WebView> webViewHashMap;
    /**
     * Both stay null if font loading fails in the constructor, and every setTypeface call checks
     * for null before using them.
     */
    Typeface tfRegular;
    Typeface tfMedium;

    String color;
    /**
     * Used for dp-to-px sizing of pictures and for the analytics handle in like clicks.
     */
    Utils utils;

    /**
     * Picks the analytics category for likes: "blog" sends blog like or unlike events, and any
     * other value is prefixed onto the social_feed event names.
     */
    private String service;

    /**
     * One helper per banner slot. Each is created on the first bind of its slot and kept
     * afterwards, and a null value means the next bind of that slot loads a fresh ad.
     */
    AdViewHelper adViewHelper;
    AdViewHelper adViewHelperSecond;

    /**
     * The activity supplies the inflater, display metrics and font assets, so it must not be null.
     * Example of the dp size: a 1080 by 1920 px screen at density 3.0 gives width 360 and height
     * 640.
     */
    public SocialFeedAdapter(String service, Activity activity, ArrayList<Object> objects, String color, LocalStorage localStorage, Utils utils) {
        this.activity = activity;
        this.objects = objects;
        this.localStorage = localStorage;
        this.color = color;
        this.utils = utils;
        this.service = service;

        this.inflater = activity.getLayoutInflater();
        this.webViewHashMap = new HashMap<>();

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        height = displayMetrics.heightPixels / displayMetrics.density;
        width = displayMetrics.widthPixels / displayMetrics.density;

        // Only a NullPointerException is caught here. In that case the fonts stay null, and the
        // error is passed to ACRA only when the stored crash-reporting setting equals "all"; any
        // other value just prints the stack trace.
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }
    }


    /**
     * Only empties webViewHashMap; the item list and both ad helpers are left as they are.
     */
    public void clear() {
        webViewHashMap.clear();
    }

    /**
     * Finds the ad helper behind a row by the class of the item at pos: a top banner gives
     * adViewHelper, a bottom banner gives adViewHelperSecond, and any other item gives null. The
     * helper returned may itself be null if that slot was never bound or was invalidated.
     */
    public AdViewHelper getAdViewHelperForPosition(int pos) {
        // Positions outside the list, such as -1 before the first layout, give null.
        if (pos >= 0 && pos < objects.size()) {
            Object o = objects.get(pos);
            if (o instanceof GoogleBanner300x250) {
                return adViewHelper;
            } else if (o instanceof GoogleBanner300x250Bottom) {
                return adViewHelperSecond;
            }
        }
        return null;
    }

    /**
     * Drops each helper that reports itself expired, so the next onBindViewHolder for that slot
     * builds a new AdView. It does not notify the RecyclerView, so a banner row already on screen
     * is not refilled until it is bound again.
     */
    public void invalidateAdsIfNeeded() {
        if (adViewHelper != null && adViewHelper.isExpired()) {
            adViewHelper = null;
        }

        if (adViewHelperSecond != null && adViewHelperSecond.isExpired()) {
            adViewHelperSecond = null;
        }
    }

    /**
     * May be null. Every call site here checks it first, except the ad loader and helpers, which
     * receive it as it is.
     */
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the feed to its host. The platform click methods get the item url and its
     * video value, onCommentClick gets the item, a tag ("lastComment" or "writeComment") and the
     * adapter position, and onLikeClick gets the item id.
     */
    public interface Listener {
        void onAtTheEndOfView();

        void onVideoClick(String url, String id);
        void onFacebookClick(String url, String id);
        void onInstagramClick(String url, String id);
        void onTwitterClick(String url, String id);

        void onCommentClick(SocialFeedItem socialFeedItem, String position, int i);
        void onLikeClick(String contentId);

        void onAdFailed(int pos);
        void onAdLoaded(int pos);
    }

    @Override
    public SocialFeedAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        ItemViewHolder itemViewHolder = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_item_socialfeed_facebook, parent, false);
                itemViewHolder = new ItemViewHolder(view, 0);
                break;
            case 1:
                view = inflater.inflate(R.layout.layout_item_socialfeed_facebook_noimage, parent, false);
                itemViewHolder = new ItemViewHolder(view, 1);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_item_socialfeed_twitter, parent, false);
                itemViewHolder = new ItemViewHolder(view, 2);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_item_socialfeed_instagram, parent, false);
                itemViewHolder = new ItemViewHolder(view, 3);
                break;
            case 4:
                view = inflater.inflate(R.layout.layout_item_socialfeed_belroto, parent, false);
                itemViewHolder = new ItemViewHolder(view, 4);
                break;
            case 5:
                view = inflater.inflate(R.layout.layout_item_socialfeed_belroto, parent, false);
                itemViewHolder = new ItemViewHolder(view, 5);
                break;
            case 6:
                view = inflater.inflate(R.layout.layout_item_socialfeed_belroto_upload, parent, false);
                itemViewHolder = new ItemViewHolder(view, 6);
                break;
            case 7:
                view = inflater.inflate(R.layout.layout_item_adbanner_google, parent, false);
                itemViewHolder = new ItemViewHolder(view, 7);
                break;
            case 8:
                view = inflater.inflate(R.layout.layout_item_adbanner_google, parent, false);
                itemViewHolder = new ItemViewHolder(view, 8);
                break;
            case 9:
                view = inflater.inflate(R.layout.layout_item_socialfeed_belroto_blog, parent, false);
                itemViewHolder = new ItemViewHolder(view, 9);
                break;
            default:
                break;
        }

        return itemViewHolder;
    }

    /**
     * Holds the looked-up views for one row. Fields that a layout lacks stay null, so binding code
     * tests the optional ones, such as imgPicture, imgPlayerPlayButton, txtViewOpenWebView,
     * txtViewBlogTitle, imgSocialType and redirectLayout, before using them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The view type code, fixed at creation; onBindViewHolder switches on it, not on the item
         * at the position.
         */
        int type = 0;

        TextView txtViewTitle;
        ImageView imgPicture;

        TextView txtViewBlogTitle;

        TextView txtViewMesssage;
        TextView txtViewDate;
        ImageView imgAvatar;

        TextView txtViewOpenWebView;
        ImageView imgOpenWebView;

        TextView txtViewCommentCount;
        TextView txtViewLikeCount;

        RelativeLayout containerLayout;
        ProgressBar progressBar;
        RelativeLayout mainLayout;

        ImageView imgLike;
        ImageView imgSocialType;

        RelativeLayout rootView;
        RelativeLayout redirectLayout;
        RelativeLayout bottomLayoutStart;

        RelativeLayout likeLayout;
        RelativeLayout commentLayout;

        TextView txtViewLastComment;
        ImageView imgAvatarLastComment;
        ImageView imgBadgeLastComment;
        RelativeLayout layoutLastComment;
        ImageView imgPlayerPlayButton;

        /**
         * Identity of the newest last-comment bind; a layout listener holding a different token is
         * stale and removes itself.
         */
        Object lastCommentToken;
        /**
         * Label text and play-button visibility as inflated, captured once in
         * initializeSocialFeedItem so that a row reused for an item without video can be reset to
         * them.
         */
        CharSequence openWebViewText;
        int playButtonVisibility;

        /**
         * Banner types 7 and 8 only keep the container, spinner and main layout. Every social type
         * also goes through initializeSocialFeedItem, which repeats the rootView and imgPicture
         * lookups.
         */
        public ItemViewHolder(View parent, final int type) {
            super(parent);
            this.type = type;
            switch (type) {
                case 0:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
                    imgPicture = (ImageView) parent.findViewById(R.id.imgPicture);

                    initializeSocialFeedItem(this, parent);
                    break;
                case 1:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);

                    initializeSocialFeedItem(this, parent);
                    break;
                case 2:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);

                    initializeSocialFeedItem(this, parent);
                    break;
                case 3:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
                    imgPicture = (ImageView) parent.findViewById(R.id.imgPicture);

                    initializeSocialFeedItem(this, parent);
                    break;
                case 4:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);

                    initializeSocialFeedItem(this, parent);
                    break;
                case 5:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
                    imgPicture = (ImageView) parent.findViewById(R.id.imgPicture);

                    initializeSocialFeedItem(this, parent);
                    break;
                // The upload layout adds bottomLayoutStart, whose click opens the video from
                // onBindViewHolder.
                case 6:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
                    imgPicture = (ImageView) parent.findViewById(R.id.imgPicture);
                    redirectLayout = (RelativeLayout) parent.findViewById(R.id.redirectLayout);
                    imgOpenWebView = (ImageView) parent.findViewById(R.id.imgOpenWebView);
                    bottomLayoutStart = (RelativeLayout) parent.findViewById(R.id.bottomLayoutStart);
                    txtViewOpenWebView = (TextView) parent.findViewById(R.id.txtViewOpenWebView);

                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
                    initializeSocialFeedItem(this, parent);
                    break;
                case 7:
                    mainLayout = (RelativeLayout) parent.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) parent.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
                    break;
                case 8:
                    mainLayout = (RelativeLayout) parent.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) parent.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
                    break;
                // Blog rows also find imgSocialType, which onBindViewHolder hides, and
                // txtViewBlogTitle, which only this type looks up, so only blog rows can show a
                // blog title.
                case 9:
                    rootView = (RelativeLayout) parent.findViewById(R.id.rootView);
                    imgPicture = (ImageView) parent.findViewById(R.id.imgPicture);
                    imgSocialType = (ImageView) parent.findViewById(R.id.imgSocialType);

                    txtViewBlogTitle = (TextView) parent.findViewById(R.id.txtViewBlogTitle);
                    initializeSocialFeedItem(this, parent);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public int getItemViewType(int pos) {
        if (objects.get(pos) instanceof SocialFeedItem) {
            SocialFeedItem socialFeedItem = (SocialFeedItem) objects.get(pos);
            switch (socialFeedItem.getPlatform()) {
                case "facebook":
                    if (!socialFeedItem.getImage().equals("null")) {
                        return 0;
                    } else {
                        return 1;
                    }
                case "twitter":
                    return 2;
                case "blog":
                    return 9;
                case "instagram":
                    return 3;
                // Belroto announcements use the announcement layout (5 with an image, 4 without).
                // Every other belroto type uses the upload layout (6).
                case "belroto":
                    if (socialFeedItem.getType().equals("announcement")) {
                        if (!socialFeedItem.getImage().equals("null")) {
                            return 5;
                        } else {
                            return 4;
                        }
                    } else {
                        return 6;
                    }
                default:
                    break;
            }
        } else if (objects.get(pos) instanceof GoogleBanner300x250) {
            return 7;
        } else if (objects.get(pos) instanceof GoogleBanner300x250Bottom) {
            return 8;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int pos) {
        switch (itemViewHolder.type) {
            case 0:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));
                break;
            case 1:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));
                break;
            case 2:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));
                break;
            case 3:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));
                break;
            case 4:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));
                break;
            case 5:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));
                break;
            case 6:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));

                // Reads the item at the holder's adapter position at click time rather than the
                // item bound here, so it follows the row if items shift.
                itemViewHolder.bottomLayoutStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onVideoClick(((SocialFeedItem) objects.get(itemViewHolder.getAdapterPosition())).getUrl(), ((SocialFeedItem) objects.get(itemViewHolder.getAdapterPosition())).getVideo());
                        }
                    }
                });
                break;
            case 7:
                // Skipped while a helper exists, so binding the banner row again does not request
                // another ad.
                if (adViewHelper == null) {
                    if (objects.get(pos) instanceof GoogleBanner300x250) {
                        GoogleBanner300x250 banner = (GoogleBanner300x250) objects.get(pos);
                        // The loader fills containerLayout with the ad, using progressBar and
                        // mainLayout. The helper gets the same views, banner ids, position and
                        // listener, plus a label naming the slot.
                        AdView adView = new AdGoogleLoader(activity, listener).loadAd(
                                AdGoogleLoader.ListenerType.FEED, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                                itemViewHolder.containerLayout, itemViewHolder.progressBar, itemViewHolder.mainLayout,
                                banner.ad_id, banner.imp_url, banner.click_url, pos);

                        adViewHelper = new AdViewHelper(itemViewHolder.containerLayout, itemViewHolder.progressBar,
                                itemViewHolder.mainLayout, activity.getApplicationContext(), "Social feed 1",
                                adView, AdGoogleLoader.ListenerType.FEED, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                                banner.ad_id, banner.imp_url, banner.click_url, pos, listener);
                    }
                }
                break;
            case 8:
                // Same as the top slot, but for the bottom banner item, stored in
                // adViewHelperSecond and labelled "Social feed 2".
                if (adViewHelperSecond == null) {
                    if (objects.get(pos) instanceof GoogleBanner300x250Bottom) {
                        GoogleBanner300x250Bottom banner = (GoogleBanner300x250Bottom) objects.get(pos);
                        AdView adView = new AdGoogleLoader(activity, listener).loadAd(
                                AdGoogleLoader.ListenerType.FEED,
                                AdGoogleLoader.Size.MEDIUM_RECTANGLE, itemViewHolder.containerLayout,
                                itemViewHolder.progressBar, itemViewHolder.mainLayout, banner.ad_id,
                                banner.imp_url, banner.click_url, pos);

                        adViewHelperSecond = new AdViewHelper(itemViewHolder.containerLayout, itemViewHolder.progressBar,
                                itemViewHolder.mainLayout, activity.getApplicationContext(), "Social feed 2",
                                adView, AdGoogleLoader.ListenerType.FEED, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                                banner.ad_id, banner.imp_url, banner.click_url, pos, listener);
                    }
                }
                break;
            case 9:
                prepareSocialFeedItem(itemViewHolder, (SocialFeedItem) objects.get(pos));

                // Blog rows never show the platform icon, even though their layout has one.
                if (itemViewHolder.imgSocialType != null) {
                    itemViewHolder.imgSocialType.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Asks for more data when the second-to-last row is bound. Example: with 20 items this
        // fires at position 18, while with one item size minus 2 is -1 and it never fires. It
        // fires again each time that row is bound.
        if (objects != null) {
            if (pos == objects.size() - 2 && listener != null) {
                listener.onAtTheEndOfView();
            }
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Finds the views shared by the social layouts and applies the fonts. The title, message, date
     * and like count views are used without null checks, as are the like, comment and last-comment
     * views in prepareSocialFeedItem, so every social layout must contain those ids. findViewById
     * gives null for a missing id rather than throwing, so the try blocks only guard the casts.
     */
    public void initializeSocialFeedItem(ItemViewHolder itemViewHolder, View parent) {
        itemViewHolder.txtViewTitle = (TextView) parent.findViewById(R.id.txtViewTitle);
        itemViewHolder.txtViewMesssage = (TextView)  parent.findViewById(R.id.txtViewMessage);
        itemViewHolder.txtViewDate = (TextView)  parent.findViewById(R.id.txtViewDate);
        itemViewHolder.imgAvatar= (ImageView)  parent.findViewById(R.id.imgAvatar);

        itemViewHolder.imgOpenWebView = (ImageView)  parent.findViewById(R.id.imgOpenWebView);
        itemViewHolder.txtViewOpenWebView = (TextView)  parent.findViewById(R.id.txtViewOpenWebView);
        itemViewHolder.txtViewLikeCount = (TextView)  parent.findViewById(R.id.txtViewLikeCount);

        itemViewHolder.rootView = (RelativeLayout)  parent.findViewById(R.id.rootView);
        itemViewHolder.imgLike = (ImageView)  parent.findViewById(R.id.imgLike);

        itemViewHolder.redirectLayout = (RelativeLayout)  parent.findViewById(R.id.redirectLayout);
        itemViewHolder.likeLayout = (RelativeLayout)  parent.findViewById(R.id.likeLayout);
        itemViewHolder.commentLayout = (RelativeLayout)  parent.findViewById(R.id.commentLayout);

        itemViewHolder.imgBadgeLastComment = (ImageView)  parent.findViewById(R.id.imgBadgeLastComment);
        itemViewHolder.txtViewLastComment = (TextView)  parent.findViewById(R.id.txtViewLastComment);
        itemViewHolder.layoutLastComment = (RelativeLayout)  parent.findViewById(R.id.layoutLastComment);
        itemViewHolder.imgAvatarLastComment = (ImageView)  parent.findViewById(R.id.imgAvatarLastComment);
        itemViewHolder.txtViewCommentCount = (TextView)  parent.findViewById(R.id.txtViewCommentCount);

        try {
            itemViewHolder.imgPicture = (ImageView)  parent.findViewById(R.id.imgPicture);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            itemViewHolder.imgPlayerPlayButton = (ImageView)  parent.findViewById(R.id.imgPlayerPlayButton);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Records the inflated state before any bind changes it; prepareSocialFeedItem restores
        // these values for items without video.
        if (itemViewHolder.imgPlayerPlayButton != null) {
            itemViewHolder.playButtonVisibility = itemViewHolder.imgPlayerPlayButton.getVisibility();
        }
        if (itemViewHolder.txtViewOpenWebView != null) {
            itemViewHolder.openWebViewText = itemViewHolder.txtViewOpenWebView.getText();
        }

        // The title gets the medium face; the date, message, open label and like count get the
        // regular face.
        if (tfMedium != null) {
            itemViewHolder.txtViewTitle.setTypeface(tfMedium);
        }

        if (tfRegular != null) {
            itemViewHolder.txtViewDate.setTypeface(tfRegular);
            itemViewHolder.txtViewMesssage.setTypeface(tfRegular);

            if (itemViewHolder.txtViewOpenWebView != null) {
                try {
                    itemViewHolder.txtViewOpenWebView.setTypeface(tfRegular);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            itemViewHolder.txtViewLikeCount.setTypeface(tfRegular);
        }
    }

    /**
     * Views are recycled, so the title, message and blog title are shown again whenever they are
     * filled, after an earlier item may have hidden them.
     */
    public void prepareSocialFeedItem(final ItemViewHolder itemViewHolder, final SocialFeedItem socialFeedItem) {
        // This raw formatted count is overwritten further down by the padded or abbreviated form.
        itemViewHolder.txtViewLikeCount.setText(Utils.formatNumber(socialFeedItem.getLikes()));
        itemViewHolder.txtViewDate.setText(socialFeedItem.getDate());

        // Name and content use the text "null" as their empty marker; a real null value throws at
        // this equals call.
        if (!socialFeedItem.getName().equals("null")) {
            itemViewHolder.txtViewTitle.setText(socialFeedItem.getName());
            itemViewHolder.txtViewTitle.setVisibility(View.VISIBLE);
        } else {
            if (itemViewHolder.txtViewTitle != null) {
                itemViewHolder.txtViewTitle.setVisibility(View.GONE);
            }
        }
        if (!socialFeedItem.getContent().equals("null")) {
            itemViewHolder.txtViewMesssage.setText(socialFeedItem.getContent());
            itemViewHolder.txtViewMesssage.setVisibility(View.VISIBLE);
        } else {
            if (itemViewHolder.txtViewMesssage != null) {
                itemViewHolder.txtViewMesssage.setVisibility(View.GONE);
            }
        }

        // Only blog rows have this view, and a missing or "null" blog title hides it.
        if (itemViewHolder.txtViewBlogTitle != null) {
            if (socialFeedItem.getBlogTitle() != null) {
                if (!socialFeedItem.getBlogTitle().equals("null")) {
                    itemViewHolder.txtViewBlogTitle.setText(socialFeedItem.getBlogTitle());
                    itemViewHolder.txtViewBlogTitle.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.txtViewBlogTitle.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.txtViewBlogTitle.setVisibility(View.GONE);
            }
        }

        // A missing total shows "0"; otherwise the string is shown as it is.
        if (socialFeedItem.getTotalComments() == null) {
            itemViewHolder.txtViewCommentCount.setText("0");
        } else {
            itemViewHolder.txtViewCommentCount.setText(socialFeedItem.getTotalComments());
        }

        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, itemViewHolder.imgAvatar, socialFeedItem.getAvatar(), 50);

        // The picture is sized only for non-announcement posts, and only when the row has an
        // imgPicture and the image is not "null". It is made visible again if an earlier bind left
        // it GONE.
        if (itemViewHolder.imgPicture != null && !socialFeedItem.getImage().equals("null")) {
            try {
                if (!socialFeedItem.getImage().equals("null")) {
                    if (!socialFeedItem.getType().equals("announcement")) {
                        // A ratio below 1, including 0, takes a fixed 350 dp height, so there is
                        // never a division by zero. Otherwise the height is the screen width
                        // divided by the ratio. Example: if pxFromDp gives 1080 for the width and
                        // the ratio is 1.5, the height is 720 px.
                        if (socialFeedItem.getRatio() < 1) {
                            itemViewHolder.imgPicture.getLayoutParams().height = (int) utils.pxFromDp(activity, 350);
                        } else {
                            // scale the full screen width by the image's aspect ratio
                            double pictureHeight = utils.pxFromDp(activity, Math.round(width)) / socialFeedItem.getRatio();
                            itemViewHolder.imgPicture.getLayoutParams().height = (int) pictureHeight;
                        }
                    }

                    if (itemViewHolder.imgPicture != null) {
                        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, itemViewHolder.imgPicture, socialFeedItem.getImage());

                        if (itemViewHolder.imgPicture.getVisibility() == View.GONE) {
                            itemViewHolder.imgPicture.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The whole comment area depends on the stored "settings.wall.comment" being exactly
        // "true"; any other value hides both the comment button and the last comment.
        if (localStorage.getString("settings.wall.comment", "").equals("true")) {
            itemViewHolder.commentLayout.setVisibility(View.VISIBLE);

            if (socialFeedItem.getComment() == null) {
                itemViewHolder.layoutLastComment.setVisibility(View.GONE);
            } else  {
                itemViewHolder.layoutLastComment.setVisibility(View.VISIBLE);

                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, itemViewHolder.imgAvatarLastComment, socialFeedItem.getComment().getUserAvatar(), 50);
                // Without a badge the image is made INVISIBLE, not GONE, so it still takes its
                // space in the layout.
                if (socialFeedItem.getComment().getBadge() != null) {
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, itemViewHolder.imgBadgeLastComment, socialFeedItem.getComment().getBadge().getImage(), 50);

                    itemViewHolder.imgBadgeLastComment.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.imgBadgeLastComment.setVisibility(View.INVISIBLE);
                }

                if (tfRegular != null) {
                    itemViewHolder.txtViewLastComment.setTypeface(tfRegular);
                }

                // Bold user name, a space and the comment, followed by the see-comments suffix
                // coloured with the stored "color" value, or "red" if none is stored. This full
                // version is drawn first, before the layout pass shortens it.
                String txtSpanned = "<strong>" + socialFeedItem.getComment().getUserName() + "</strong> " + socialFeedItem.getComment().getComment();
                itemViewHolder.txtViewLastComment.setText(txtSpanned);

                String seeCommentsSpanned = "<font color=\"" + localStorage.getString("color", "red") + "\"> " + activity.getResources().getString(R.string.txt_see_comments) + " (" + socialFeedItem.getTotalComments() + ") »</font>";

                Spanned spanned;
                spanned = Html.fromHtml(txtSpanned + seeCommentsSpanned);
                itemViewHolder.txtViewLastComment.setText(spanned);

                // A fresh Object on each bind acts as an identity stamp: only the listener created
                // with the same instance as the holder's field may rewrite the text.
                final Object lastCommentToken = new Object();
                itemViewHolder.lastCommentToken = lastCommentToken;
                try {
                    // The listener is added on every bind. It runs on each global layout pass and
                    // reads the socialFeedItem captured by this bind; once the holder is bound
                    // again it removes itself.
                    itemViewHolder.txtViewLastComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (itemViewHolder.lastCommentToken != lastCommentToken) {
                                itemViewHolder.txtViewLastComment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                return;
                            }
                            // Plain versions of the HTML strings, without tags, so their lengths
                            // match the text the TextView lays out and can be compared with layout
                            // offsets.
                            String textWithEllipsis = socialFeedItem.getComment().getUserName() + " " + socialFeedItem.getComment().getComment();
                            String seeComments = " " + activity.getResources().getString(R.string.txt_see_comments) + " (" + socialFeedItem.getTotalComments() + ") »";

                            // getLayout is null until the TextView has been laid out, so the
                            // listener does nothing until a later layout pass provides one.
                            if (itemViewHolder.txtViewLastComment != null && itemViewHolder.txtViewLastComment.getLayout() != null) {
                                // getEllipsisStart(1) gives where the second line of the layout is
                                // cut off, counted from that line's start, and 0 means that line
                                // is not ellipsized. The visible plain text is cut so the "see
                                // comments" suffix still fits, and the same number of characters
                                // is removed from the end of the HTML version. Example: if the plain text is 120 characters and
                                // end is 80, then fark is 40, and 40 characters come off the tail
                                // of the <strong> string.
                                int start = itemViewHolder.txtViewLastComment.getLayout().getEllipsisStart(1);
                                if (start != 0) {
                                    // Moves the cut point back one character before the suffix
                                    // length is subtracted.
                                    start--;
                                    try {
                                        // This throws when start is shorter than the suffix. The
                                        // catch below then falls back to the unshortened
                                        // formatted text.
                                        String end = textWithEllipsis.substring(0, itemViewHolder.txtViewLastComment.getLayout().getLineStart(1) + start - seeComments.length());
                                        int fark = textWithEllipsis.length() - end.length();

                                        String txtSpanned = "<strong>" + socialFeedItem.getComment().getUserName() + "</strong> " + socialFeedItem.getComment().getComment();
                                        // The HTML string differs from the plain one only by the
                                        // tags at its start, so trimming fark characters from its
                                        // end removes the same trailing comment characters.
                                        Spanned spannedNew = Html.fromHtml(txtSpanned.substring(0, txtSpanned.length() - fark) + seeCommentsSpanned);

                                        itemViewHolder.txtViewLastComment.setText(spannedNew);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        itemViewHolder.txtViewLastComment.setText(Html.fromHtml(txtSpanned + seeCommentsSpanned));
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tapping the last comment reports "lastComment" with the item captured by this
                // bind and the row's current position.
                itemViewHolder.txtViewLastComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCommentClick(socialFeedItem, "lastComment", itemViewHolder.getAdapterPosition());
                        }
                    }
                });
            }

            // The write-comment button is wired on every bind while comments are on, even when the
            // item has no last comment.
            itemViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCommentClick(socialFeedItem, "writeComment", itemViewHolder.getAdapterPosition());
                    }
                }
            });
        } else {
            itemViewHolder.commentLayout.setVisibility(View.GONE);
            itemViewHolder.layoutLastComment.setVisibility(View.GONE);
        }

        if (itemViewHolder.imgOpenWebView != null) {
            // getVideo() is compared with "", so an item with no video must carry an empty string.
            // Without a video the play button and label return to their layout state.
            if (!socialFeedItem.getVideo().equals("")) {
                if (itemViewHolder.imgPlayerPlayButton != null) {
                    try {
                        itemViewHolder.imgPlayerPlayButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Video items switch the label to the watch-now string and load the video icon
                // into imgOpenWebView.
                itemViewHolder.txtViewOpenWebView.setText(activity.getResources().getString(R.string.watch_now));
                GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, itemViewHolder.imgOpenWebView, R.drawable.ic_openinvideo);
            } else {
                if (itemViewHolder.imgPlayerPlayButton != null) {
                    itemViewHolder.imgPlayerPlayButton.setVisibility(itemViewHolder.playButtonVisibility);
                }
                if (itemViewHolder.txtViewOpenWebView != null) {
                    itemViewHolder.txtViewOpenWebView.setText(itemViewHolder.openWebViewText);
                }
                // Clears the video icon, so a recycled row does not keep the icon of an earlier
                // video item.
                itemViewHolder.imgOpenWebView.setImageDrawable(null);
            }
        }

        // The two tests come down to a length above 5. Such counts are cut to one digit after the
        // first dot and marked "B", and a ".0" is dropped. Example: if formatNumber gives
        // "12.345", this keeps "12.3" and shows "12.3B", while "10.045" becomes "10.0" and then
        // "10B". Shorter counts are padded with spaces to five characters, so "42" gets three
        // spaces.
        if (Utils.formatNumber(socialFeedItem.getLikes()).length() >= 5 && Utils.formatNumber(socialFeedItem.getLikes()).length() != 5) {
            String likesLast3Char = Utils.formatNumber(socialFeedItem.getLikes());
            likesLast3Char = likesLast3Char.substring(0, likesLast3Char.indexOf(".") + 2);

            if (likesLast3Char.contains(".0")) {
                likesLast3Char = likesLast3Char.replace(".0", "");
            }

            itemViewHolder.txtViewLikeCount.setText(likesLast3Char + "B");
        } else {
            int i = 5 - Utils.formatNumber(socialFeedItem.getLikes()).length();
            String likesLast5;
            likesLast5 = Utils.formatNumber(socialFeedItem.getLikes());

            for (int k = 0; k < i; k++) {
                likesLast5 = likesLast5 + " ";
            }

            itemViewHolder.txtViewLikeCount.setText(likesLast5);
        }
        // The liked state comes from LocalStorage, not from the item: any non-empty value under id
        // plus "_like" means liked, and this bind overwrites the item's flag to match. The grey or
        // red count colour and the icon follow that state.
        if (localStorage.getString(socialFeedItem.getId() + "_like", "").equals("")) {
            socialFeedItem.setLiked(false);
            itemViewHolder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, itemViewHolder.imgLike, R.drawable.ic_unlikefeed);
        } else {
            socialFeedItem.setLiked(true);
            itemViewHolder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, itemViewHolder.imgLike, R.drawable.ic_like);
        }

        itemViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a stored belroto_user_id. Without one, the login dialog is shown on
                // the UI thread and nothing else changes.
                if (localStorage.getString("belroto_user_id", "").equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginUserInterface.show(activity, MainActivity.requestHelper, MainActivity.twitterAuthClient, "Paylaşımı beğenebilmek için\nsosyal medya hesaplarınızı kullanabilirsiniz!", "all", localStorage);
                        }
                    });
                } else {
                    // The listener hears about the like before the local count, colour and storage
                    // are toggled, whatever the current state.
                    if (listener != null) {
                        listener.onLikeClick(socialFeedItem.getId());
                    }

                    if (socialFeedItem.isLiked()) {
                        // A count shown with "B" is abbreviated and cannot be parsed back, so for
                        // it only the colour, icon, flag and storage change. Otherwise the shown
                        // text is parsed after removing spaces, dots and commas: "1.234" gives
                        // 1234.
                        if (!itemViewHolder.txtViewLikeCount.getText().toString().contains("B")) {
                            int likes = Integer.parseInt(itemViewHolder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", ""));
                            // A count of zero is not lowered. After the decrement, results shorter
                            // than four formatted characters are padded with spaces to four, so
                            // "99" gets two spaces.
                            if (likes != 0) {
                                socialFeedItem.setLikes(String.valueOf(--likes));

                                if (Utils.formatNumber(String.valueOf(likes)).length() < 4) {
                                    int i = 4 - Utils.formatNumber(String.valueOf(likes)).length();
                                    String likesText = Utils.formatNumber(String.valueOf(likes));

                                    for (int k = 0; k < i; k++) {
                                        likesText = likesText + " ";
                                    }

                                    itemViewHolder.txtViewLikeCount.setText(likesText);
                                } else {
                                    itemViewHolder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(likes)));
                                }
                            }
                        }

                        // The grey colour and outline icon are applied even when the count itself
                        // could not be changed.
                        itemViewHolder.txtViewLikeCount.setTextColor(Color.parseColor("#B8B8B8"));

                        socialFeedItem.setLiked(false);
                        // Removing the key makes the next bind show this post as not liked.
                        localStorage.remove(socialFeedItem.getId() + "_like");

                        // A "blog" service logs category blog with action unlike; any other
                        // service logs social_feed with the service name plus "_unlike", for
                        // example "facebook_unlike".
                        if (service.equals("blog")) {
                            utils.getGoogleAnalytics().sendEventAnalytics("blog", "unlike");
                        } else {
                            utils.getGoogleAnalytics().sendEventAnalytics("social_feed", service + "_unlike");
                        }

                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, itemViewHolder.imgLike, R.drawable.ic_unlikefeed);
                    } else {
                        if (!itemViewHolder.txtViewLikeCount.getText().toString().contains("B")) {
                            // Liking parses the text the same way and adds one. Whatever
                            // formatNumber returns for the new count is shown unpadded once it has
                            // four or more characters.
                            int likes = Integer.parseInt(itemViewHolder.txtViewLikeCount.getText().toString().replace(" ", "").replace(".", "").replace(",", "")) + 1;
                            socialFeedItem.setLikes(String.valueOf(likes));

                            if (Utils.formatNumber(String.valueOf(likes)).length() < 4) {
                                int i = 4 - Utils.formatNumber(String.valueOf(likes)).length();
                                String likesText = Utils.formatNumber(String.valueOf(likes));

                                for (int k = 0; k < i; k++) {
                                    likesText = likesText + " ";
                                }

                                itemViewHolder.txtViewLikeCount.setText(likesText);
                            } else {
                                itemViewHolder.txtViewLikeCount.setText(Utils.formatNumber(String.valueOf(likes)));
                            }
                        }

                        itemViewHolder.txtViewLikeCount.setTextColor(Color.parseColor("#DF342E"));

                        socialFeedItem.setLiked(true);
                        // Storing "liked" under id plus "_like" keeps the count red and the filled
                        // icon on later binds.
                        localStorage.save(socialFeedItem.getId() + "_like", "liked");

                        if (service.equals("blog")) {
                            utils.getGoogleAnalytics().sendEventAnalytics("blog", "like");
                        } else {
                            utils.getGoogleAnalytics().sendEventAnalytics("social_feed", service + "_like");
                        }

                        GlideHelper.loadImage(activity, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, itemViewHolder.imgLike, R.drawable.ic_like);
                    }
                }
            }
        });

        try {
            // Only rows whose layout has redirectLayout get this. The click dispatches on the
            // platform at click time: belroto posts go to onVideoClick, and platforms without a
            // case, such as "blog", do nothing.
            if (itemViewHolder.redirectLayout != null) {
                itemViewHolder.redirectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            switch (socialFeedItem.getPlatform()) {
                                case "facebook":
                                    listener.onFacebookClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                                case "twitter":
                                    listener.onTwitterClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                                case "instagram":
                                    listener.onInstagramClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                                case "belroto":
                                    listener.onVideoClick(socialFeedItem.getUrl(), socialFeedItem.getVideo());
                                    break;
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

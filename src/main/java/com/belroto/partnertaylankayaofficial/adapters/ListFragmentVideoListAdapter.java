/*
 * Adapts a mixed list of objects for a RecyclerView. The list holds videos, survey and live
 * banners, a masthead and several ad models. getItemViewType maps each object's runtime class, and
 * for an Item.AdBanner its type string, to a view type from 0 to 13. onCreateViewHolder inflates
 * that type's layout, ItemViewHolder looks up only that layout's views, and onBindViewHolder fills
 * them and sends clicks to the Listener. Each Google banner slot keeps one AdViewHelper, built on
 * its first bind and kept until invalidateAdsIfNeeded drops it once expired, while a flag keeps
 * the native ad to one load per reset.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.Banner320x100;
import com.belroto.core.adlib.model.Banner320x50;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.adlib.model.SponsorBanner;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleNativeLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;

/**
 * This adapter is used to show video list items like video, live and survey items
 */

public class ListFragmentVideoListAdapter extends RecyclerView.Adapter<ListFragmentVideoListAdapter.ItemViewHolder> {

    /**
     * Backing list shared with the caller; getItemCount, getItemViewType and onBindViewHolder all
     * index into it, so it must not be null.
     */
    private ArrayList<Object> objects;
    private Activity activity;
    /**
     * May stay null; every callback site here checks for null, and the same reference is handed to
     * the ad loaders at bind time.
     */
    Listener listener;
    Utils utils;
    /**
     * Built in the constructor as a US-locale number format whose grouping separator is replaced
     * by a dot, so 1234567 would render as "1.234.567".
     */
    DecimalFormat format;
    DecimalFormatSymbols symbols;
    LayoutInflater inflater;
    /**
     * Null when font creation failed in the constructor; binding applies each typeface only when
     * it is non-null.
     */
    Typeface tfMedium, tfRegular;
    LocalStorage localStorage;
    /**
     * One helper per Google banner slot, matching view types 5, 6 and 9 to 12. Each is null until
     * that slot is first bound, and set back to null by invalidateAdsIfNeeded once expired.
     */
    AdViewHelper adViewHelper320x50;
    AdViewHelper adViewHelper320x100;
    AdViewHelper adViewHelper300x250;
    AdViewHelper adViewHelper300x250Second;
    AdViewHelper adViewHelper300x250Third;
    AdViewHelper adViewHelper300x250Fourth;
    /**
     * True once a native ad request has been started for a type 13 row; only invalidateAdsIfNeeded
     * clears it.
     */
    boolean nativeAdLoaded;

    /**
     * This adapter itself calls only onItemClicked, onAtTheEndOfView and onBannerClick.
     * onItemClicked gets a kind string such as "video" or "adMastheadLink" and the adapter
     * position read at click time.
     */
    public interface Listener {
        void onItemClicked(String type, int position);
        void onAtTheEndOfView();
        void onBannerClick(String destinationUrl, String clickUrl);
        void onAdLoaded(int position);
        void onAdFailed(int position);
    }

    /**
     * Keeps the given list by reference rather than copying it, and prepares the number format,
     * inflater and typefaces once, so binding does not repeat that work.
     */
    public ListFragmentVideoListAdapter(ArrayList<Object> objects, Activity activity, LocalStorage localStorage, Utils utils) {
        this.objects = objects;
        this.activity = activity;
        this.localStorage = localStorage;
        this.utils = utils;
        // The cast relies on NumberFormat.getInstance returning a DecimalFormat for the US locale;
        // the symbols must be written back with setDecimalFormatSymbols because
        // getDecimalFormatSymbols hands out a copy.
        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        inflater = activity.getLayoutInflater();
        // If loading either font throws NullPointerException, the fonts stay null and construction
        // still completes.
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            // The exception goes to ACRA only when the stored crash reporting setting is exactly
            // "all"; an empty or any other value skips reporting.
            if (!this.localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (this.localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }
    }

    /**
     * Can be called at any time; later binds and clicks use the newest listener, but ad loaders
     * created earlier keep the listener they were given.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the cached helper for the Google banner slot at a position. It returns null when the
     * position is at or past the end of the list, when the row is not a Google banner type, or
     * when that slot's helper has not been built or was cleared.
     */
    public AdViewHelper getAdViewHelperForPosition(int position) {
        AdViewHelper adViewHelper = null;
        // Only the upper bound is checked; a negative position reaches objects.get and throws
        // IndexOutOfBoundsException.
        if(position < objects.size()) {
            int type = getItemViewType(position);
            switch (type) {
                //320x50
                case 5:
                    adViewHelper = this.adViewHelper320x50;
                    break;
                //320x100
                case 6:
                    adViewHelper = this.adViewHelper320x100;
                    break;
                //300x250 - first
                case 9:
                    adViewHelper = this.adViewHelper300x250;
                    break;
                //300x250 - second
                case 10:
                    adViewHelper = this.adViewHelper300x250Second;
                    break;
                //300x250 - third
                case 11:
                    adViewHelper = this.adViewHelper300x250Third;
                    break;
                //300x250 - fourth
                case 12:
                    adViewHelper = this.adViewHelper300x250Fourth;
                    break;
                default:
                    break;
            }
        }
        return adViewHelper;
    }

    /**
     * Only appends to the shared list and does not notify the RecyclerView, so the caller has to
     * report the insertion itself for the row to appear.
     */
    public void addItem(Object object) {
        objects.add(object);
    }

    /**
     * Clears each banner helper whose isExpired reports true, so the next bind of that slot
     * requests a fresh ad; helpers that have not expired are kept.
     */
    public void invalidateAdsIfNeeded() {
        if(adViewHelper320x50 != null) {
            if(adViewHelper320x50.isExpired()) {
                adViewHelper320x50 = null;
            }
        }
        if(adViewHelper320x100 != null) {
            if(adViewHelper320x100.isExpired()) {
                adViewHelper320x100 = null;
            }
        }
        if(adViewHelper300x250 != null) {
            if(adViewHelper300x250.isExpired()) {
                adViewHelper300x250 = null;
            }
        }
        if(adViewHelper300x250Second != null) {
            if(adViewHelper300x250Second.isExpired()) {
                adViewHelper300x250Second = null;
            }
        }
        if(adViewHelper300x250Third != null) {
            if(adViewHelper300x250Third.isExpired()) {
                adViewHelper300x250Third = null;
            }
        }
        if(adViewHelper300x250Fourth != null) {
            if(adViewHelper300x250Fourth.isExpired()) {
                adViewHelper300x250Fourth = null;
            }
        }
        // Reset regardless of any helper's state, so the next bind of a type 13 row starts a new
        // native ad request.
        nativeAdLoaded = false;
    }

    /**
     * Holds the views for one view type. Only the fields that type's layout uses are looked up;
     * all others stay null, so binding must switch on the same type value.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set once from the view type passed at creation. onBindViewHolder switches on this value,
         * not on getItemViewType, to pick which fields to fill.
         */
        int type = 0;

        RelativeLayout mainLayout;

        TextView txtVideoTitle;
        TextView txtDuration;
        TextView txtViewCount;
        ImageView imgThumbnail;

        TextView txtVisitors;
        TextView txtViewButton;
        TextView txtViewTitle;
        TextView txtViewMessage;
        ImageView imgViewAvatar;
        TextView txtDate;

        TextView txtLiveChannelName;
        TextView txtBannerText;
        ImageView imgLiveThumbnail;
        ImageView imgBackground;
        View overlayView;

        WebView webViewBanner;

        ImageView imgBanner;

        RelativeLayout containerLayout;
        ProgressBar progressBar;

        RelativeLayout layoutMasthead;
        RelativeLayout layoutImgMasthead;
        ImageView imgMasthead;
        TextView txtMastheadTitle;
        TextView txtMastheadChannel;
        TextView txtVisitorsCount;
        TextView txtClickAd;


        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;

            // Types 5, 6 and 9 to 12 share the Google banner layout and look up the same three
            // views, types 3 and 8 share the web view banner layout, and type 13 needs only the
            // container that the native ad is inflated into.
            switch (this.type) {
                case 0:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
                    txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
                    txtViewCount = (TextView) itemView.findViewById(R.id.txtViewCount);
                    imgThumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
                    break;
                case 1:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    txtVisitors = (TextView) itemView.findViewById(R.id.txtVisitors);
                    txtViewButton = (TextView) itemView.findViewById(R.id.txtViewButton);
                    txtViewTitle = (TextView) itemView.findViewById(R.id.txtViewTitle);
                    txtViewMessage = (TextView) itemView.findViewById(R.id.txtViewMessage);
                    imgViewAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
                    txtDate = (TextView) itemView.findViewById(R.id.txtViewDate);
                    break;
                case 2:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    txtLiveChannelName = (TextView) itemView.findViewById(R.id.txtLiveChannelName);
                    txtVisitors = (TextView) itemView.findViewById(R.id.txtVisitors);
                    txtBannerText = (TextView) itemView.findViewById(R.id.txtBannerText);
                    imgLiveThumbnail = (ImageView) itemView.findViewById(R.id.imgLiveThumbnail);
                    imgBackground = (ImageView) itemView.findViewById(R.id.imgBackground);
                    overlayView = itemView.findViewById(R.id.overlayView);
                    break;
                case 3:
                    webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
                    break;
                case 4:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    imgBanner = (ImageView) itemView.findViewById(R.id.imgBanner);
                    webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
                    break;
                case 5:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
                case 6:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
                case 7:
                    layoutMasthead = (RelativeLayout) itemView.findViewById(R.id.layoutMasthead);
                    layoutImgMasthead = (RelativeLayout) itemView.findViewById(R.id.layoutImgMasthead);
                    imgMasthead = (ImageView) itemView.findViewById(R.id.imgMasthead);
                    txtMastheadTitle = (TextView) itemView.findViewById(R.id.txtMastheadTitle);
                    txtMastheadChannel = (TextView) itemView.findViewById(R.id.txtMastheadChannel);
                    txtVisitorsCount = (TextView) itemView.findViewById(R.id.txtVisitorsCount);
                    txtClickAd = (TextView) itemView.findViewById(R.id.txtClickAd);
                    break;
                case 8:
                    webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
                    break;
                case 9:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
                case 10:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
                case 11:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
                case 12:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    break;
                case 13:
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
                    break;
            }
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        // Each view type maps to one layout resource, and the same number is passed on so the
        // holder knows which views to find. A view type outside 0 to 13 matches no case and the
        // method returns null.
        switch (viewType) {
            case 0:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_video, parent, false), 0);
                break;
            case 1:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_survey, parent, false), 1);
                break;
            case 2:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_live, parent, false), 2);
                break;
            case 3:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner, parent, false), 3);
                break;
            case 4:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_sponsorship, parent, false), 4);
                break;
            case 5:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 5);
                break;
            case 6:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 6);
                break;
            case 7:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_masthead, parent, false), 7);
                break;
            case 8:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner, parent, false), 8);
                break;
            case 9:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 9);
                break;
            case 10:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 10);
                break;
            case 11:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 11);
                break;
            case 12:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 12);
                break;
            case 13:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_empty_native, parent, false), 13);
                break;
        }
        return holder;
    }

    /**
     * Fills the holder according to its stored type. It then signals onAtTheEndOfView when the
     * last item in the list is bound.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        switch (holder.type) {
            case 0:
                // The whole video bind sits in a try block. A failed cast or lookup prints the
                // stack trace and blanks the row, so a recycled holder does not keep the previous
                // video's text, image or click handler.
                try {
                    final Item.Video item = (Item.Video) objects.get(position);
                    if(tfMedium != null) {
                        holder.txtVideoTitle.setTypeface(tfMedium);
                    }
                    if(tfRegular != null) {
                        holder.txtDuration.setTypeface(tfRegular);
                    }
                    holder.txtVideoTitle.setText(item.videoObjectsString.get("title"));
                    holder.txtDuration.setText(item.videoObjectsString.get("duration"));
                    holder.txtViewCount.setText(item.videoObjectsString.get("date"));
                    // The handler reads getAdapterPosition when clicked rather than capturing the
                    // bind position, so it stays right after items move. It yields
                    // RecyclerView.NO_POSITION when the row is no longer in the adapter.
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClicked("video", holder.getAdapterPosition());
                            }
                        }
                    });
                    GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgThumbnail, item.videoObjectsString.get("thumbnail"));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.mainLayout.setOnClickListener(null);
                    holder.txtVideoTitle.setText("");
                    holder.txtDuration.setText("");
                    holder.txtViewCount.setText("");
                    holder.imgThumbnail.setImageDrawable(null);
                }
                break;
            case 1:
                final Item.SurveyBanner surveyBanner = (Item.SurveyBanner) objects.get(position);
                // The title is the poll's name followed by the fixed suffix. The color and bold
                // spans cover only the name: for name "Ali" the text is "Ali Soruyor!" and
                // characters 0 to 2 are styled.
                SpannableString hex = new SpannableString(surveyBanner.name + " Soruyor!");
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and unlike the video case nothing in this case catches it.
                hex.setSpan(new ForegroundColorSpan(Color.parseColor(surveyBanner.color)), 0, surveyBanner.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hex.setSpan(new StyleSpan(Typeface.BOLD), 0, surveyBanner.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.txtVisitors.setText(Utils.formatNumber(surveyBanner.viewers));
                holder.txtViewMessage.setText(surveyBanner.message);
                holder.txtDate.setText(surveyBanner.startedAt);
                holder.txtViewTitle.setText(hex);
                // Builds the button background at bind time as a rounded rectangle with radius 10
                // pixels, filled with the poll's own color.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(10);
                drawable.setColor(Color.parseColor(surveyBanner.color));
                holder.txtViewButton.setBackground(drawable);
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClicked("surveyBanner", holder.getAdapterPosition());
                        }
                    }
                });
                break;
            case 2:
                final Item.LiveBanner liveBanner = (Item.LiveBanner) objects.get(position);
                // Two drawables are needed: the overlay gets the banner's color with rounded
                // corners, while the background image gets only the rounding and no fill.
                GradientDrawable gradientDrawable = new GradientDrawable();
                GradientDrawable roundedCorner = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(liveBanner.color));
                gradientDrawable.setCornerRadius(10);
                roundedCorner.setCornerRadius(10);
                if(tfRegular != null) {
                    holder.txtVisitors.setTypeface(tfRegular);
                }
                if(tfMedium != null) {
                    holder.txtLiveChannelName.setTypeface(tfMedium);
                    holder.txtBannerText.setTypeface(tfMedium);
                }
                holder.txtBannerText.setText(liveBanner.message);
                holder.txtLiveChannelName.setText(liveBanner.name);
                holder.txtVisitors.setText(Utils.formatNumber(liveBanner.viewers));
                holder.imgBackground.setBackground(roundedCorner);
                holder.overlayView.setBackground(gradientDrawable);
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClicked("liveBanner", holder.getAdapterPosition());
                        }
                    }
                });
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgLiveThumbnail, liveBanner.avatar);
                break;
            case 3:
                // Type 3 holds one of the three ad server banner models, each with its page url
                final Object adBanner = objects.get(position);
                // getItemViewType returns 3 only for these three model classes, so anything that
                // is neither a Banner320x100 nor a Banner300x250 is treated as a Banner320x50 and
                // the final cast holds.
                String adBannerUrl = adBanner instanceof Banner320x100 ? ((Banner320x100) adBanner).url : adBanner instanceof Banner300x250 ? ((Banner300x250) adBanner).url : ((Banner320x50) adBanner).url;
                utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, adBannerUrl, "#EEEEEE");
                break;
            case 4:
                final Item.AdBanner adBannerSponsor;
                // A sponsor banner comes as the ad server's SponsorBanner or as the Item.AdBanner
                // made from one; the first is read into the second
                if (objects.get(position) instanceof SponsorBanner) {
                    SponsorBanner sponsorBanner = (SponsorBanner) objects.get(position);
                    adBannerSponsor = new Item.AdBanner();
                    adBannerSponsor.banner = sponsorBanner.banner;
                    adBannerSponsor.view = sponsorBanner.view;
                    adBannerSponsor.click = sponsorBanner.click;
                    adBannerSponsor.redirection = sponsorBanner.redirection;
                } else {
                    adBannerSponsor = (Item.AdBanner) objects.get(position);
                }
                // The click handler is set only when there is a redirect URL; otherwise any
                // handler from an earlier item is cleared.
                if (!adBannerSponsor.redirection.equals("")) {
                    holder.imgBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBannerClick(adBannerSponsor.redirection, adBannerSponsor.click);
                            }
                        }
                    });
                } else {
                    holder.imgBanner.setOnClickListener(null);
                }
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBanner, adBannerSponsor.banner);
                try {
                    // The sponsor's view URL is loaded into the shared MainActivity.adWebView
                    // rather than this holder's own web view. Any exception from that load is
                    // printed and otherwise ignored, so the banner image still shows.
                    utils.getAdWebViewLoader().loadWebView(activity, MainActivity.adWebView, adBannerSponsor.view, "#EEEEEE");
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 5:
                    /*The banner size used for this adapter is 320x50*/
                final Item.AdBanner banner320x50 = (Item.AdBanner) objects.get(position);
                // The ad is requested only while this slot has no helper, so scrolling back to the
                // row does not start a new request. The helper records the container, progress
                // bar, position and label of the first holder that loaded it.
                if(adViewHelper320x50 == null) {
                    AdView adView320x50 = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.BANNER, holder.containerLayout, holder.progressBar, holder.mainLayout, banner320x50.code, banner320x50.impression, banner320x50.click, position);
                    adViewHelper320x50 = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.BANNER, banner320x50.code, banner320x50.impression, banner320x50.click, position, "Playlist 0 - 320x50", adView320x50, listener);
                }
                break;
            case 6:
                    /*The banner size used for this adapter is 320x100*/
                final Item.AdBanner banner320x100 = (Item.AdBanner) objects.get(position);
                if(adViewHelper320x100 == null) {
                    AdView adView320x100 = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.LARGE_BANNER, holder.containerLayout, holder.progressBar, holder.mainLayout, banner320x100.code, banner320x100.impression, banner320x100.click, position);
                    adViewHelper320x100 = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.BANNER, banner320x100.code, banner320x100.impression, banner320x100.click, position, "Playlist 1 - 320x100", adView320x100, listener);
                }
                break;
            case 7:
                final Item.AdMasthead adMasthead = (Item.AdMasthead) objects.get(position);
                // Height follows a 1.77 width-to-height ratio of the window's decor view: a width
                // of 1080 pixels gives 1080 / 1.77 = 610.17, truncated to 610. A decor view not
                // yet laid out has width 0, which gives height 0.
                int adBannerHeight = (int) (activity.getWindow().getDecorView().getWidth() / 1.77);
                holder.txtMastheadTitle.setText(adMasthead.title);
                holder.txtMastheadChannel.setText(adMasthead.account);
                holder.txtVisitorsCount.setText(adMasthead.count);
                holder.txtClickAd.setText(adMasthead.hashtag);
                holder.layoutImgMasthead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClicked("adMastheadVideo", holder.getAdapterPosition());
                        }
                    }
                });
                holder.txtClickAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onItemClicked("adMastheadLink", holder.getAdapterPosition());
                        }
                    }
                });
                RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adBannerHeight);
                String originalImageUrl = adMasthead.thumbnail;
                // Extracts the size token between the last underscore and the last dot. For a
                // thumbnail ending "img_640x360.jpg" it takes "640x360". With no underscore the
                // token starts at index 0, and with no dot substring throws
                // StringIndexOutOfBoundsException.
                String resolutionWXH = originalImageUrl.substring(originalImageUrl.lastIndexOf("_") + 1, originalImageUrl.lastIndexOf("."));
                // The token is swapped for the pager's width and the computed height, e.g.
                // "1080x610". String.replace changes every occurrence of the token in the URL, not
                // only the one at the end.
                originalImageUrl = originalImageUrl.replace(resolutionWXH, MainActivity.viewPager.getWidth() + "x" + adBannerHeight);
                // The image container is given the same computed height, so the loaded image and
                // its frame keep the same ratio.
                holder.layoutImgMasthead.setLayoutParams(rlParam);
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgMasthead, originalImageUrl);
                break;
            case 8:
                final Banner300x250 exoclick300x250 = (Banner300x250) objects.get(position);
                utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, exoclick300x250.url, "#EEEEEE");
                break;
            case 9:
                    /*The banner size used for this adapter is 300x250*/
                final Item.AdBanner banner300x250 = (Item.AdBanner) objects.get(position);
                //create the AdGoogleLoader instance and use it to get the banner
                if(adViewHelper300x250 == null) {
                    // Item.AdBanner carries its ad unit, impression URL and click URL in code,
                    // impression and click; the created AdView is handed to the helper along with
                    // the same values.
                    AdView adView300x250 = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, banner300x250.code, banner300x250.impression, banner300x250.click, position);
                    adViewHelper300x250 = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, banner300x250.code, banner300x250.impression, banner300x250.click, position, "Playlist 2 - 300x250", adView300x250, listener);
                }
                break;
            case 10:
                /*This is the second implementation of this ad*/
                final Item.AdBanner banner300x250Second = (Item.AdBanner) objects.get(position);
                //create the AdGoogleLoader instance and use it to get the banner
                if(adViewHelper300x250Second == null) {
                    AdView adView300x250Second = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, banner300x250Second.code, banner300x250Second.impression, banner300x250Second.click, position);
                    adViewHelper300x250Second = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, banner300x250Second.code, banner300x250Second.impression, banner300x250Second.click, position,"Playlist 3 - 300x250", adView300x250Second, listener);
                }
                break;
            case 11:
                /*This is the third implementation of this ad*/
                final GoogleBanner300x250 banner300x250Third = (GoogleBanner300x250) objects.get(position);
                //create the AdGoogleLoader instance and use it to get the banner
                if(adViewHelper300x250Third == null) {
                    // The ad server's own 300x250 models name the same three values ad_id, imp_url
                    // and click_url, which is why this case and case 12 read different fields than
                    // cases 9 and 10.
                    AdView adView300x250Third = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, banner300x250Third.ad_id, banner300x250Third.imp_url, banner300x250Third.click_url, position);
                    adViewHelper300x250Third = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, banner300x250Third.ad_id, banner300x250Third.imp_url, banner300x250Third.click_url, position, "Playlist 4 - 300x250", adView300x250Third, listener);
                }
                break;
            case 12:
                /*This is the fourth implementation of this ad*/
                final GoogleBanner300x250Bottom bannerBottom300x250Fourth = (GoogleBanner300x250Bottom) objects.get(position);
                //create the AdGoogleLoader instance and use it to get the banner
                if(adViewHelper300x250Fourth == null) {
                    AdView adView300x250Fourth = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, bannerBottom300x250Fourth.ad_id, bannerBottom300x250Fourth.imp_url, bannerBottom300x250Fourth.click_url, position);
                    adViewHelper300x250Fourth = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, bannerBottom300x250Fourth.ad_id, bannerBottom300x250Fourth.imp_url, bannerBottom300x250Fourth.click_url, position, "Playlist 5 - 300x250", adView300x250Fourth, listener);
                }
                break;
            case 13:
                /*This is the native implementation of this ad*/
                //create the AdGoogleNativeLoader instance and use it to get the native ad
                if(!nativeAdLoaded) {
                    GoogleNativeAd googleNativeAd = new GoogleNativeAd();
                    // Both routes end in a GoogleNativeAd: a model from the ad server is used as
                    // it is, while an Item.AdBanner is copied field by field into a new one.
                    if (objects.get(position) instanceof GoogleNativeAd) {
                        // a list's own ad request places the ad server's native ad as it came
                        googleNativeAd = (GoogleNativeAd) objects.get(position);
                    } else {
                        // Only click, code and impression are copied into the native ad's
                        // click_url, ad_id and imp_url; the new object's other fields keep their
                        // defaults.
                        Item.AdBanner adItem = (Item.AdBanner) objects.get(position);
                        googleNativeAd.click_url = adItem.click;
                        googleNativeAd.ad_id = adItem.code;
                        googleNativeAd.imp_url = adItem.impression;
                    }
                    new AdGoogleNativeLoader(activity, listener).loadVideoListBanner(AdGoogleNativeLoader.ListenerType.HOMEPAGE, googleNativeAd, inflater, holder.mainLayout, position);
                    // Set right after the request is started, so the first type 13 row bound after
                    // a reset gets the ad and any later type 13 bind does nothing until
                    // invalidateAdsIfNeeded runs.
                    nativeAdLoaded = true;
                }
                break;
        }
        if(objects != null) {
            // Fires whenever the last index is bound, not only once. With 20 items, binding
            // position 19 calls onAtTheEndOfView, and so does every later rebind of that row.
            if (position + 1 == objects.size()) {
                if (listener != null) {
                    listener.onAtTheEndOfView();
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so items added through addItem or by the list's owner
        // count at once, even before the RecyclerView is notified.
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        /*
        0 for Video type, 1 for Survey type and 2 for Live Banner
         */
        int viewType = 0;
        // The instanceof checks run in this order and the first match wins. Video, survey, live
        // and masthead items keep the types 0, 1, 2 and 7, and any object no branch matches falls
        // back to 0.
        if(objects.get(position) instanceof Item.Video) {
            viewType = 0;
        } else if (objects.get(position) instanceof Item.SurveyBanner) {
            viewType = 1;
        } else if(objects.get(position) instanceof Item.LiveBanner) {
            viewType = 2;
        } else if(objects.get(position) instanceof Item.AdMasthead) {
            viewType = 7;
        } else if(objects.get(position) instanceof Item.AdBanner) {
            Item.AdBanner adBanner = (Item.AdBanner) objects.get(position);
            // An Item.AdBanner is classified only when it has an impression or a click URL. If
            // both are null, or its type string matches no case, no return is reached and the row
            // falls back to type 0.
            if(adBanner != null && (adBanner.impression != null || adBanner.click != null)) {
                int whichBanner;
                // Maps the banner's type string to an intermediate index: "GoogleBanner300x250" to
                // 0, "GoogleBanner300x250Bottom" to 1, "SponsorBanner" to 2 and "GoogleNativeAd"
                // to 3. Any other string gets -1.
                switch (adBanner.type) {
                    case "GoogleBanner300x250":
                        whichBanner = 0;
                        break;
                    case "GoogleBanner300x250Bottom":
                        whichBanner = 1;
                        break;
                    case "SponsorBanner":
                        whichBanner = 2;
                        break;
                    case "GoogleNativeAd":
                        whichBanner = 3;
                        break;
                    default:
                        whichBanner = -1;
                        break;
                }
                // Turns the index into the view type: 0 becomes 9, 1 becomes 10, 2 becomes 4 and 3
                // becomes 13. For -1 no case returns and control falls through to the final
                // return.
                switch (whichBanner) {
                    case 0:
                        return 9;
                    case 1:
                        return 10;
                    case 2:
                        return 4;
                    case 3:
                        return 13;
                }
            }
        } else if(objects.get(position) instanceof SponsorBanner) {
            // Ad server models are classified by class alone. SponsorBanner shares type 4 with the
            // sponsor Item.AdBanner, while GoogleBanner300x250 and GoogleBanner300x250Bottom get
            // slots 11 and 12, separate from the Item.AdBanner slots 9 and 10.
            return 4;
        } else if(objects.get(position) instanceof GoogleBanner300x250) {
            return 11;
        } else if(objects.get(position) instanceof GoogleBanner300x250Bottom) {
            return 12;
        } else if(objects.get(position) instanceof GoogleNativeAd) {
            return 13;
        } else if(objects.get(position) instanceof Banner320x100 || objects.get(position) instanceof Banner300x250 || objects.get(position) instanceof Banner320x50) {
            return 3;
        }
        // Reached by every object that no branch returned for, including classified-out
        // Item.AdBanner values. These are then bound by the video case, whose try block blanks the
        // row when the cast to Item.Video fails.
        return viewType;
    }
}

/*
 * Lists a playlist whose objects mix videos with two kinds of Google banner, and picks each row's
 * view type from the object's runtime class. Video rows show title, duration, date and thumbnail,
 * with a marker on the current index. A click reports the video and its current adapter position
 * to the Listener. Each banner kind is loaded only when its AdViewHelper is null, and the helper
 * is kept until invalidateAds or invalidateAdsIfNeeded clears it. getAdViewHelperForPosition
 * returns the cached helper for a banner at a given index, and getItemViewType records where each
 * banner kind sits.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import org.acra.ACRA;

public class PlaylistModeAdapter extends RecyclerView.Adapter<PlaylistModeAdapter.ItemViewHolder> {
    private Activity activity;
    int currentIndex;
    Listener listener;
    int adViewHelperPos;
    int adViewHelperSecondPos;
    private Item.Playlist playlist;
    Utils utils;
    LayoutInflater inflater;
    LocalStorage localStorage;
    AdViewHelper adViewHelper;
    AdViewHelper adViewHelperSecond;
    Typeface tfMedium;
    Typeface tfRegular;

    public PlaylistModeAdapter(Activity activity, Item.Playlist playlist, int position, Utils utils, LocalStorage localStorage) {
        this.activity = activity;
        this.playlist = playlist;
        this.currentIndex = position;
        this.localStorage = localStorage;
        this.utils = utils;

        // If font loading throws NullPointerException, the typefaces stay null and rows keep their
        // default fonts. The exception goes to ACRA only when the crash-reporting setting is
        // exactly "all".
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            if (!this.localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (this.localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }

        this.inflater = activity.getLayoutInflater();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;
        // Types 1 and 2 share one banner layout. They differ only in which cached helper they use
        // at bind time.
        switch (viewType) {
            case 0:
                itemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.layout_playlist_item_vertical, parent, false), viewType);
                break;
            case 1:
                //google ads
                itemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), viewType);
                break;
            case 2:
                //google ads
                itemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), viewType);
                break;
        }
        return itemViewHolder;
    }

    public AdViewHelper getAdViewHelperForPosition(int size) {
        // Only indices from 1 to size - 1 are checked. With 5 objects, index 0 or 5 returns null
        // even when the object at 0 is a banner.
        if (size <= playlist.objects.size()-1 && size > 0) {
            Object object = playlist.objects.get(size);

            if (object instanceof GoogleBanner300x250) {
                return this.adViewHelper;
            } else if (object instanceof GoogleBanner300x250Bottom) {
                return this.adViewHelperSecond;
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Only expired helpers are dropped. The next bind of a dropped helper's row then loads a fresh
     * ad.
     */
    public void invalidateAdsIfNeeded() {

        if (this.adViewHelper != null && this.adViewHelper.isExpired()) {
            this.adViewHelper = null;
        }

        if (this.adViewHelperSecond != null && this.adViewHelperSecond.isExpired()) {
            this.adViewHelperSecond = null;
        }

    }

    /**
     * Both helpers are cleared whether they have expired or not, so the next binds of both banner
     * rows reload.
     */
    public void invalidateAds() {

        this.adViewHelper = null;
        this.adViewHelperSecond = null;

    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int index) {
        switch (holder.type) {
            case 0:
                // This cast holds because getItemViewType returns 0 only for Item.Video.
                final Item.Video objectItem = (Item.Video) playlist.objects.get(index);
                // Typefaces can be null if loading failed in the constructor, and then the
                // layout's fonts are kept.
                if (tfMedium != null) {
                    holder.txtTitle.setTypeface(tfMedium);
                }

                if (tfRegular != null) {
                    holder.txtDuration.setTypeface(tfRegular);
                    holder.txtViewCount.setTypeface(tfRegular);
                }

                holder.txtTitle.setText(objectItem.videoObjectsString.get("title"));
                holder.txtDuration.setText(objectItem.videoObjectsString.get("duration"));

                // The view-count field shows the "date" string, in white at 70% opacity.
                holder.txtViewCount.setText(objectItem.videoObjectsString.get("date"));
                holder.txtViewCount.setTextColor(Color.WHITE);
                holder.txtViewCount.setAlpha(0.7f);

                // INVISIBLE keeps the marker's space in the layout, so rows line up whether or not
                // they are current.
                if (currentIndex == index) {
                    holder.imgIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.imgIndicator.setVisibility(View.INVISIBLE);
                }

                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgThumbnail, objectItem.videoObjectsString.get("thumbnail"));

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition is read at click time instead of capturing index,
                            // so the reported position follows later moves of the row.
                            listener.onVideoClick(objectItem, holder.getAdapterPosition());
                        }
                    }
                });

                break;

            case 1:
                // An ad loads only while no helper is cached. Binding a different holder to this
                // row while a helper exists changes none of that holder's views.
                if (this.adViewHelper == null) {
                    final GoogleBanner300x250 bannerItem = (GoogleBanner300x250) playlist.objects.get(index);
                    AdGoogleLoader adGoogleLoader = new AdGoogleLoader(activity, listener);
                    AdView adView = adGoogleLoader.loadAd(AdGoogleLoader.ListenerType.PLAYLIST, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, bannerItem.ad_id, bannerItem.imp_url, bannerItem.click_url, index);
                    // The helper keeps this holder's layouts, progress bar, position, ad ids and
                    // URLs, the loaded AdView, and the label "Video 1".
                    this.adViewHelper = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, listener,index,bannerItem.click_url, bannerItem.imp_url, bannerItem.ad_id, AdGoogleLoader.Size.MEDIUM_RECTANGLE, AdGoogleLoader.ListenerType.PLAYLIST, "Video 1",adView);
                }
                break;

            case 2:
                if (this.adViewHelperSecond == null) {
                    final GoogleBanner300x250Bottom bannerItem1 = (GoogleBanner300x250Bottom) playlist.objects.get(index);
                    AdGoogleLoader adGoogleLoader1 = new AdGoogleLoader(activity, listener);
                    AdView adView1 = adGoogleLoader1.loadAd(AdGoogleLoader.ListenerType.PLAYLIST, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout, bannerItem1.ad_id, bannerItem1.imp_url, bannerItem1.click_url, index);
                    // This mirrors type 1 for the bottom banner, caches into adViewHelperSecond,
                    // and uses the label "Video 2".
                    this.adViewHelperSecond = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, listener,index,bannerItem1.click_url, bannerItem1.imp_url, bannerItem1.ad_id,AdGoogleLoader.Size.MEDIUM_RECTANGLE, AdGoogleLoader.ListenerType.PLAYLIST, "Video 2",adView1);
                }
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Objects of any other class get type -1, which onCreateViewHolder does not handle, so it
        // returns null for them.
        if (playlist.objects.get(position) instanceof Item.Video) {
            return 0;
        } else if (playlist.objects.get(position) instanceof GoogleBanner300x250) {
            // The position is recorded as a side effect whenever the RecyclerView asks for this
            // row's type. With several banners of one kind, the last one queried is stored.
            adViewHelperPos = position;
            return 1;
        } else if (playlist.objects.get(position) instanceof GoogleBanner300x250Bottom) {
            adViewHelperSecondPos = position;
            return 2;
        }

        return -1;
    }




    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return playlist.objects.size();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        TextView txtTitle;
        TextView txtDuration;
        TextView txtViewCount;
        ImageView imgIndicator;
        RelativeLayout rootView;
        /**
         * type defaults to 0 until the constructor assigns the view type used to inflate the row.
         */
        int type = 0;
        RelativeLayout containerLayout;
        RelativeLayout mainLayout;
        ProgressBar progressBar;

        public ItemViewHolder(View v, int type) {
            super(v);
            this.type = type;
            switch (type) {
                case 0:
                    txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                    txtViewCount = (TextView) v.findViewById(R.id.txtViewCount);
                    imgThumbnail = (ImageView) v.findViewById(R.id.imgThumbnail);
                    imgIndicator = (ImageView) v.findViewById(R.id.imgPlayingVideo);
                    txtDuration = (TextView) v.findViewById(R.id.txtDuration);
                    rootView = (RelativeLayout) v.findViewById(R.id.rootView);
                    break;
                case 1:
                    mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) v.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    break;
                case 2:
                    mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
                    containerLayout = (RelativeLayout) v.findViewById(R.id.containerLayout);
                    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    break;
            }
        }
    }

    /**
     * This returns 0 until getItemViewType has been asked about a bottom-banner row.
     */
    public int getAdViewHelperSecondPos() {
        return adViewHelperSecondPos;
    }

    public int getAdViewHelperPos() {
        return adViewHelperPos;
    }

    /**
     * The same listener is passed to AdGoogleLoader and AdViewHelper for banner rows, as well as
     * receiving video clicks.
     */
    public interface Listener {
        void onVideoClick(Item.Video object, int position);
        void onAdFailed(int position);
        void onAdLoaded(int position);
    }
}

/*
 * Binds a list of cross-promotion entries into RecyclerView rows, each showing an icon, a title, a
 * vote count, a five-star rating and an action label. The constructor loads two fonts and takes a
 * layout inflater from the context, which must be an Activity. onBindViewHolder then fills each
 * row from the item, using those fonts, a PackageManager lookup of the promoted package name, and
 * the rating string. Entries that are CrossPromotion map to view type 0, which is the only type
 * that builds a holder. Taps on the action label go to an optional Listener, which is read at tap
 * time.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.CrossPromotion;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;

/**
 * The adapter keeps the caller's list by reference rather than copying it, so a caller that
 * changes that list must notify the adapter itself.
 */
public class CrossPromotionAdapter extends RecyclerView.Adapter<CrossPromotionAdapter.ItemViewHolder> {


    private Context context;
    /**
     * A mixed list, where getItemViewType checks each position to decide whether its entry is a
     * CrossPromotion.
     */
    private ArrayList<Object> objects;
    LocalStorage localStorage;
    DecimalFormat format;
    DecimalFormatSymbols symbols;
    LayoutInflater inflater;

    /**
     * These stay null if font loading throws a NullPointerException, and binding then keeps the
     * typeface set in the layout.
     */
    Typeface tfMedium;
    Typeface tfRegular;

    Utils utils;


    /**
     * This is null until setListener is called, and taps on a row are ignored while it is null.
     */
    Listener listener;

    public CrossPromotionAdapter(Context context, ArrayList<Object> objects, LocalStorage localStorage, Utils utils){
        this.objects = objects;
        this.context = context;
        this.format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        this.symbols = format.getDecimalFormatSymbols();
        this.symbols.setGroupingSeparator('.');
        this.format.setDecimalFormatSymbols(this.symbols);
        this.localStorage = localStorage;
        this.utils = utils;

        // The fonts are loaded once here rather than on every bind, and all rows share them.
        try {
            tfMedium = Typeface.createFromAsset(this.context.getAssets(),"fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(this.context.getAssets(),"fonts/Roboto-Regular.ttf");
        }catch (NullPointerException ex){
            // The exception is reported to ACRA only when the stored crash-reporting setting
            // equals "all". An empty value or any other value swallows it silently.
            if(!localStorage.getString("settings.crashReporting.url","").equals("")){
                if(localStorage.getString("settings.crashReporting.url","").equals("all")){
                    ACRA.getErrorReporter().handleException(ex);
                }
            }
        }

        // A context that is not an Activity makes this cast throw a ClassCastException, so the
        // adapter cannot be built from an application context.
        inflater = ((Activity) context).getLayoutInflater();
    }




    /**
     * This can be called after rows are bound, because each click handler reads the field when the
     * tap happens rather than when the row is bound.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 inflates a row layout and builds a holder.
        ItemViewHolder itemViewHolder = null;
        View view;
        switch (viewType){
            case 0:
                view = inflater.inflate(R.layout.layout_item_cross_promotion,parent,false);
                itemViewHolder = new ItemViewHolder(view,0);
                break;
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        switch (holder.type){
            case 0:
                // The holder has type 0, and view type 0 is given only to CrossPromotion entries,
                // so this cast matches the item at this position.
                final CrossPromotion crossPromotion = (CrossPromotion) objects.get(position);

                // The icon is loaded from the item's URL and cropped to a circle.
                GlideHelper.loadImage(context, GlideHelper.SourceType.URL,  GlideHelper.Transformation.CIRCLE, holder.imgIcon, crossPromotion.getIcon(), 50);

                // The null checks cover a constructor whose font loading failed.
                if(tfMedium != null){
                    holder.txtTitle.setTypeface(tfMedium);
                    holder.txtAction.setTypeface(tfMedium);
                }

                if(tfRegular != null){
                    holder.txtVotes.setTypeface(tfRegular);
                }

                // The colour is reapplied on every bind, so recycled rows always use the current
                // theme value.
                holder.txtAction.setTextColor(Theme.DARK_VIBRANT_BACKGROUND);

                PackageManager packageManager = context.getPackageManager();
                // When the promoted app's package is installed, the action label becomes "Aç".
                // Otherwise the label shows the text it had in the layout.
                if(isPackageInstalled(crossPromotion.getAndroid(),packageManager)){
                    holder.txtAction.setText("Aç");
                } else {
                    // This restores the label captured from the layout when the holder was
                    // created, so a recycled row that showed "Aç" for an installed app does not
                    // keep that label.
                    holder.txtAction.setText(holder.defaultActionText);
                }

                holder.txtTitle.setText(crossPromotion.getTitle());

                // The formatted rating count is wrapped in parentheses and followed by the word
                // "Oy".
                String votes = "(" + Utils.formatNumber(crossPromotion.getRatingCount()) + " Oy)";

                holder.txtVotes.setText(votes);

                // A recycled row may still show an earlier rating's stars, so each star starts empty
                for (ImageView star : new ImageView[]{holder.imgStarOne, holder.imgStarTwo, holder.imgStarThree, holder.imgStarFour, holder.imgStarFive}) {
                    GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, star, R.drawable.ic_star_empty);
                }
                // Whole part of the rating fills stars; a fractional part adds a half star
                switch ((int) Double.parseDouble(crossPromotion.getRatingValue())){
                    // The whole part of the rating picks the case, so "3.7" becomes 3: three
                    // filled stars and a half star on the fourth. Whole values such as "4.0" get
                    // no half star. A value above 5 or below 0 matches no case and leaves the
                    // stars empty. A null or non-numeric rating string makes parseDouble
                    // throw here.
                    case 5:
                        // Any rating from 5.0 up to just below 6 truncates to 5 and fills all five
                        // stars, with no half star.
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarOne, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarTwo, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarThree, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarFour, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarFive, R.drawable.ic_cross_promotion_star_filled);
                        break;
                    case 4:
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarOne, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarTwo, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarThree, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarFour, R.drawable.ic_cross_promotion_star_filled);
                        // The bounds are strict, so "4.5" gives four filled stars and a half fifth
                        // star. "4" fails the check, and its fifth star stays empty from the reset
                        // loop above.
                        if(Double.parseDouble(crossPromotion.getRatingValue()) > 4 && Double.parseDouble(crossPromotion.getRatingValue()) < 5) {
                            GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarFive, R.drawable.ic_cross_promotion_star_half);
                        }
                        break;
                    case 3:
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarOne, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarTwo, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarThree, R.drawable.ic_cross_promotion_star_filled);
                        // For example, "3.1" gives three filled stars and a half fourth star, and
                        // the fifth star stays empty.
                        if(Double.parseDouble(crossPromotion.getRatingValue()) > 3 && Double.parseDouble(crossPromotion.getRatingValue()) < 4) {
                            GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarFour, R.drawable.ic_cross_promotion_star_half);
                        }
                        break;
                    case 2:
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarOne, R.drawable.ic_cross_promotion_star_filled);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarTwo, R.drawable.ic_cross_promotion_star_filled);
                        if(Double.parseDouble(crossPromotion.getRatingValue()) > 2 && Double.parseDouble(crossPromotion.getRatingValue()) < 3) {
                            GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarThree, R.drawable.ic_cross_promotion_star_half);
                        }
                        break;
                    case 1:
                        GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarOne, R.drawable.ic_cross_promotion_star_filled);
                        // For example, "1.5" fills the first star and puts a half star on the
                        // second, and the other three stay empty.
                        if(Double.parseDouble(crossPromotion.getRatingValue()) > 1 && Double.parseDouble(crossPromotion.getRatingValue()) < 2) {
                            GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarTwo, R.drawable.ic_cross_promotion_star_half);
                        }
                        break;
                    case 0:
                        // A rating between 0 and 1 shows only a half first star. A rating of
                        // exactly 0 leaves every star empty.
                        if(Double.parseDouble(crossPromotion.getRatingValue()) > 0 && Double.parseDouble(crossPromotion.getRatingValue()) < 1) {
                            GlideHelper.loadImage(context, GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, holder.imgStarOne, R.drawable.ic_cross_promotion_star_half);
                        }
                        break;
                }

                // Each bind replaces the earlier click handler, so a tap always reports the item
                // bound last to this row.
                holder.txtAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener !=null){
                            // The position is read when the tap happens. If the row's item has
                            // been removed and the layout is still pending, the position can be
                            // RecyclerView.NO_POSITION.
                            listener.onStoreClick(crossPromotion.getTitle(),holder.getAdapterPosition(),crossPromotion.getAndroid());
                        }
                    }
                });
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Entries that are not CrossPromotion get -1, a type that onCreateViewHolder does not
        // inflate.
        return (objects.get(position) instanceof CrossPromotion) ? 0 : -1;
    }


    @Override
    public int getItemCount() {
        // The count covers every entry in the list, including entries that are not CrossPromotion.
        return objects.size();
    }

    /**
     * The holder keeps references to a row's views so that binding does not have to look them up
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        /**
         * This is set from the view type passed in, and onBindViewHolder switches on it to choose
         * how to fill the row.
         */
        int type = 0;


        ImageView imgIcon,imgStarOne,imgStarTwo,imgStarThree,imgStarFour,imgStarFive;
        TextView txtTitle,txtVotes,txtAction;
        CharSequence defaultActionText;
        RelativeLayout layoutStars;





        public ItemViewHolder(final View itemView, int type){
            super(itemView);

            this.type = type;

            // View lookups run only for type 0, so for any other type the fields stay null.
            switch (type){
                case 0:
                    imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
                    imgStarOne = (ImageView) itemView.findViewById(R.id.imgStarOne);
                    imgStarTwo = (ImageView) itemView.findViewById(R.id.imgStarTwo);
                    imgStarThree = (ImageView) itemView.findViewById(R.id.imgStarThree);
                    imgStarFour = (ImageView) itemView.findViewById(R.id.imgStarFour);
                    imgStarFive = (ImageView) itemView.findViewById(R.id.imgStarFive);
                    txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                    txtVotes = (TextView) itemView.findViewById(R.id.txtVotes);
                    txtAction = (TextView) itemView.findViewById(R.id.txtAction);
                    // This is captured before any binding changes the label, so it holds the text
                    // defined in the layout and onBindViewHolder can restore it.
                    defaultActionText = txtAction.getText();
                    layoutStars = (RelativeLayout) itemView.findViewById(R.id.layoutStars);
                    break;
            }
        }

    }

    /**
     * This returns true when the PackageManager finds package info for the given name, and false
     * when the lookup throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * The listener is given the title, adapter position and package name of the entry whose action
     * label was tapped.
     */
    public interface Listener{
        void onStoreClick(String title,int position,String packageName);
        void onAtTheEndOfView();
    }


}

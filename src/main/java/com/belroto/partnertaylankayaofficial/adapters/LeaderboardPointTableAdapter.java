/*
 * Binds leaderboard point-table entries to RecyclerView rows, each showing an optional image, a
 * description and a points label on a rounded, theme-colored background. getItemViewType chooses a
 * separate layout for the last row, and onCreateViewHolder inflates it. Every other row uses the
 * layout id given to the constructor, and both layouts are bound the same way. The constructor
 * reloads the shared theme color from LocalStorage before building the single background drawable
 * that all rows reuse.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.LeaderboardPointTableItem;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.util.ArrayList;

import org.acra.ACRA;

public class LeaderboardPointTableAdapter extends RecyclerView.Adapter<LeaderboardPointTableAdapter.ItemViewHolder> {

    /**
     * Must hold only LeaderboardPointTableItem objects, because onBindViewHolder casts each entry.
     */
    ArrayList<Object> data = new ArrayList<>();
    Activity activity;
    Utils utils;

    LocalStorage localStorage;
    Typeface tfMedium;
    Typeface tfRegular;

    int layoutResourceId;
    GradientDrawable shape;
    LayoutInflater inflater;

    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public LeaderboardPointTableAdapter(Activity activity, int layoutResourceId, ArrayList<Object> data, Utils utils, LocalStorage localStorage) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.data = data;
        this.utils = utils;
        this.localStorage = localStorage;

        // A NullPointerException is reported to ACRA only when the crash-reporting setting equals
        // "all", and the typefaces then stay null.
        try {
            tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }

        // Overwrites the app-wide static Theme field with the stored color, keeping the current
        // value when none is stored; this must run before the shape below reads it.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);

        // One drawable instance backs every row's points label, so any change to it shows in all
        // rows. Its corner radius of 8 is in pixels.
        shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Theme.DARK_VIBRANT_BACKGROUND);

        inflater = (activity).getLayoutInflater();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        ItemViewHolder pvh = null;

        // Only types 0 and 1 occur, because getItemViewType returns nothing else.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_item_leaderboard_point_table_last, parent, false);
                pvh = new ItemViewHolder(view,0);
                break;
            case 1:
                view = inflater.inflate(layoutResourceId, parent, false);
                pvh = new ItemViewHolder(view,1);
                break;
        }

        return pvh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // Uses the position argument, which is always valid for the row being bound.
        LeaderboardPointTableItem item = (LeaderboardPointTableItem) data.get(position);

        // Only the medium face is applied, to both texts; a failed load leaves the layout's own
        // font.
        if (tfMedium != null) {
            holder.txtPointTableItemDesc.setTypeface(tfMedium);
            holder.txtPointTableItemPoint.setTypeface(tfMedium);
        }

        holder.txtPointTableItemPoint.setBackground(shape);

        // The literal string "null" marks a missing image; a real null would throw here. A
        // recycled row whose item has no image has its image cleared.
        if(!item.getImage().equals("null")){
            GlideHelper.loadImage(activity,GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE,holder.imgPointTable,item.getImage());
        } else {
            holder.imgPointTable.setImageDrawable(null);
        }

        holder.txtPointTableItemDesc.setText(item.getDescription());
        holder.txtPointTableItemPoint.setText(item.getPoints());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // The last row uses its own layout
    @Override
    public int getItemViewType(int position) {
        // For example, with 5 items position 4 gets type 0 and positions 0 to 3 get type 1; a
        // one-item list uses only the last-row layout.
        return (position == data.size() - 1 ? 0 : 1);
    }

    /**
     * Both layouts must contain the three ids looked up here; type records which layout the holder
     * was inflated from.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPointTable;
        TextView txtPointTableItemDesc;
        TextView txtPointTableItemPoint;
        int type = 0;
        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            imgPointTable = (ImageView) itemView.findViewById(R.id.imgPointTable);
            txtPointTableItemDesc = (TextView) itemView.findViewById(R.id.txtPointTableItemDesc);
            txtPointTableItemPoint = (TextView) itemView.findViewById(R.id.txtPointTableItemPoint);
        }
    }

    public interface Listener {
        void onAtTheEndOfView();
        void onAdFailed(int type);
    }
}

/*
 * Pages through groups of channel items, one page per inner list. Each page holds a three-column
 * grid RecyclerView driven by a new VirtualItemAdapter. Binding happens inside
 * activity.runOnUiThread. Utils and LocalStorage fall back to the application's instances when
 * they were passed as null. Item clicks and buy actions from the inner adapter are passed on to
 * this adapter's Listener, and the virtualItemAdapter field is overwritten on each bind, so it
 * holds the page bound most recently.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.recyclerview.GridViewItemDecoration;

import java.util.List;

import me.henrytao.recyclerpageradapter.RecyclerPagerAdapter;

public class PagerAdapter extends RecyclerPagerAdapter<PagerAdapter.ItemViewHolder> {
    private Activity activity;
    private List<List<ChannelItems>> channelItemses;
    private VirtualItemAdapter virtualItemAdapter;
    private Utils utils;
    private LocalStorage localStorage;
    private Listener listener;

    @Override
    public int getItemCount() {
        return channelItemses.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // With a null activity, the page's inner RecyclerView is left without a layout manager or
        // adapter.
        if (activity != null) {
            // runOnUiThread runs the work at once when called on the UI thread, and otherwise
            // posts it to that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (utils == null) {
                        // The application context must be a PartnerApplication, or this cast
                        // throws.
                        PartnerApplication application = (PartnerApplication) activity.getApplicationContext();
                        utils = application.getUtils();
                    }

                    if (localStorage == null) {
                        PartnerApplication application = (PartnerApplication) activity.getApplicationContext();
                        localStorage = application.getLocalStorage();
                    }

                    // Runs on every bind; the offset decoration is added only once per holder.
                    holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                    // Item decorations stack on a RecyclerView. Without this flag, each rebind of
                    // a recycled holder would add another offset and widen the gaps.
                    if (!holder.decorated) {
                        GridViewItemDecoration itemDecoration = new GridViewItemDecoration(activity, R.dimen.item_offset);
                        holder.recyclerView.addItemDecoration(itemDecoration);
                        holder.decorated = true;
                    }

                    virtualItemAdapter = new VirtualItemAdapter(activity,
                            R.layout.layout_item_virtual,
                            channelItemses.get(position),
                            utils,
                            localStorage);

                    // The outer listener field is read when the click happens, so calling
                    // setListener after pages are bound still takes effect.
                    virtualItemAdapter.setListener(new VirtualItemAdapter.Listener() {
                        @Override
                        public void onClickReal(ChannelItems channelItems) {
                            if (listener != null) {
                                listener.onClickReal(channelItems);
                            }
                        }

                        @Override
                        public void onItemBuy(ChannelItems item, boolean isRealProduct) {
                            if (listener != null) {
                                listener.onItemBuy(item, isRealProduct);
                            }
                        }
                    });

                    holder.recyclerView.setAdapter(virtualItemAdapter);
                }
            });
        }
    }

    public PagerAdapter(Activity activity, List<List<ChannelItems>> channelItemses, Utils utils, LocalStorage localStorage) {
        this.activity = activity;
        this.channelItemses = channelItemses;
        this.utils = utils;
        this.localStorage = localStorage;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_virtual_list, parent, false));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class ItemViewHolder extends ViewHolder {
        RecyclerView recyclerView;
        /**
         * This flag starts false and is set on the first bind. It stays with the holder across
         * recycling.
         */
        boolean decorated;

        public ItemViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }

    public interface Listener {
        void onClickReal(ChannelItems channelItems);
        /**
         * PagerAdapter passes the inner adapter's isRealProduct value as isAvailable.
         */
        void onItemBuy(ChannelItems channelItems, boolean isAvailable);
    }
}

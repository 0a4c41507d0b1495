/*
 * Shows live chat messages in a RecyclerView, switching between two row layouts by position
 * parity: even rows use the layout id given to the constructor, and odd rows use the fixed zebra
 * layout. Each bind builds a title from the username, adding a leading "@" for twitter. If the
 * sender contains "virtualitem", the row shows the matching channel item's image in place of the
 * text. Any other message is shown as text, with twitter hashtags and mentions tinted. The avatar
 * is reloaded on every bind, and the message and channel item lists are read straight from the
 * references passed in.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.models.LiveChatItem;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveListViewMessageAdapter extends RecyclerView.Adapter<LiveListViewMessageAdapter.ItemViewHolder> {
    private ArrayList<LiveChatItem> data = new ArrayList<>();
    int layoutResourceId;
    Context context;
    LayoutInflater inflater;
    Utils utils;
    LocalStorage localStorage;
    ArrayList<ChannelItems> channelItems = new ArrayList<>();

    public LiveListViewMessageAdapter(Context context, int layoutResourceId, ArrayList<LiveChatItem> data, LocalStorage localStorage, Utils utils, ArrayList<ChannelItems> channelItems) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.utils = utils;
        this.localStorage = localStorage;
        this.channelItems = channelItems;
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException here.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;
        // getItemViewType only returns 0 or 1, so one of these two cases always builds the holder.
        switch (viewType) {
            case 0:
                itemViewHolder = new ItemViewHolder(inflater.inflate(layoutResourceId, parent, false), viewType);
                break;
            case 1:
                itemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_listview_zebra, parent, false), viewType);
                break;
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int index) {
        final LiveChatItem item = data.get(index);
        String _title = item.getUsername() + ":";
        if (item.getChatPlatform().equals("twitter")) {
            _title = "@" + _title;
        }
        holder.txtViewTitle.setText(_title);

        if (item.getFrom().contains("virtualitem")) {
            holder.imgVirtual.setVisibility(View.GONE);
            boolean hasItem = false;
            // This first pass only checks whether the trimmed message contains an id as a
            // substring. For example, the message "gift42" matches the id "42".
            for (int i = 0; i < channelItems.size(); i++) {
                if (item.getMessage().trim().contains(channelItems.get(i).getId())) {
                    hasItem = true;
                }
            }

            if (hasItem) {
                // kucuk resim url almasi
                String image = "";
                boolean isImage = false;
                // This pass needs the trimmed message to equal an id exactly, so a substring-only
                // match leaves image empty and the row shows nothing. If several items share the
                // id, the last one wins.
                for (int i = 0; i < channelItems.size(); i++) {
                    if (channelItems.get(i).getId().equals(item.getMessage().trim())) {
                        image = channelItems.get(i).getImage();
                        isImage = true;
                    }
                }
                // imgVirtual is hidden at the start of this branch and only made visible here
                // when an image matches.
                if (isImage && !image.equals("")) {
                    holder.imgVirtual.setVisibility(View.VISIBLE);
                    GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgVirtual, image);
                }
            }
            // Message text is hidden for virtual-item rows. Recycled holders get it back in the
            // else branch.
            holder.txtListViewMessage.setVisibility(View.GONE);
        } else {

            SpannableString spannableString = new SpannableString(item.getMessage());
            if (item.getChatPlatform().equals("twitter")) {
                // The match runs from '#' through the run of non-space characters, plus one
                // trailing space if there is one. In "#go live", the tinted span covers "#go ".
                Pattern hashtagPattern = Pattern.compile("#([^\\s]+)(\\s|$)");
                Matcher hashtagMatcher = hashtagPattern.matcher(spannableString);
                while (hashtagMatcher.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorTweet)), hashtagMatcher.start(), hashtagMatcher.end(), 0);
                }

                Pattern accountPattern = Pattern.compile("@([^\\s]+)(\\s|$)");
                Matcher accountMatcher = accountPattern.matcher(spannableString);
                while (accountMatcher.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorTweet)), accountMatcher.start(), accountMatcher.end(), 0);
                }
            }

            // Visibility is reset on every bind because a recycled holder may last have shown a
            // virtual item, with its text hidden and its image visible.
            holder.txtListViewMessage.setVisibility(View.VISIBLE);
            holder.imgVirtual.setVisibility(View.GONE);
            holder.txtListViewMessage.setText(spannableString);

        }

        // resmin avatar bilgisine set et
        GlideHelper.loadImage(context,
                GlideHelper.SourceType.URL,
                GlideHelper.Transformation.CENTERCROP,
                holder.imgPicture,
                item.getAvatar(),
                768);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPicture;
        RelativeLayout listViewItemLayout;
        TextView txtListViewMessage;
        TextView txtViewTitle;
        ImageView imgVirtual;
        int type;
        /**
         * Views are looked up by the same ids in both layouts. A layout without one of these ids
         * leaves that field null, and binding then throws.
         */
        public ItemViewHolder(View v, int type) {
            super(v);
            this.type = type;
            imgPicture = (ImageView) v.findViewById(R.id.imgPicture);
            imgVirtual = (ImageView) v.findViewById(R.id.imgVirtual);
            listViewItemLayout = (RelativeLayout) v.findViewById(R.id.listViewItemLayout);
            txtListViewMessage = (TextView) v.findViewById(R.id.txtListViewMessage);
            txtViewTitle = (TextView) v.findViewById(R.id.txtViewTitle);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 3 gives 3 % 2 = 1, so it uses the zebra layout. Position 4 gives 0, so it uses
        // the constructor's layout.
        return (position % 2 == 0 ? 0 : 1);
    }


}

/*
 * Binds live chat messages to rows that show the sender's avatar and name, followed by either the
 * message text or the image of a matching virtual item. Twitter messages get an "@" before the
 * name and colored hashtags and mentions. Messages whose sender field contains "virtualitem" show
 * only an item image, looked up in channelItems. After the content is set, each row's transparency
 * is chosen from its index and the list size, so rows near the start are drawn more faintly.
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

public class LiveListViewLandscapeMessageAdapter extends RecyclerView.Adapter<LiveListViewLandscapeMessageAdapter.ItemViewHolder> {

    /**
     * The caller's list is kept, not copied. Each bind reads the current size, so a row's fade
     * depends on how many messages the list holds at the moment it is bound.
     */
    private ArrayList<LiveChatItem> data = new ArrayList<>();
    int layoutResourceId;
    Context context;

    /**
     * Items that a virtual-item message can name, matched by id against the trimmed message text.
     */
    ArrayList<ChannelItems> channelItems = new ArrayList<>();
    LayoutInflater inflater;
    Utils utils;
    LocalStorage localStorage;

    public LiveListViewLandscapeMessageAdapter(Context context, int layoutResourceId, ArrayList<LiveChatItem> data, Utils utils, LocalStorage localStorage, ArrayList<ChannelItems> channelItems) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.localStorage = localStorage;
        this.utils = utils;
        this.channelItems = channelItems;
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutResourceId, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // position comes from RecyclerView and stays below getItemCount, which is this same list's
        // size.
        final LiveChatItem liveChatItem = data.get(position);

        // 1024 / 4 * 3 uses integer arithmetic and evaluates to 768; the same value is passed for
        // item images below.
        GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.CENTERCROP, holder.imgPicture, liveChatItem.getAvatar(), 1024 / 4 * 3);

        String userPostNameStr = liveChatItem.getUsername() + ":";
        // Example: the username "ann" gives "@ann:" on twitter and "ann:" on any other platform.
        if (liveChatItem.getChatPlatform().equals("twitter")) {
            userPostNameStr = "@" + userPostNameStr;
        }
        holder.txtViewTitle.setText(userPostNameStr);

        if (liveChatItem.getFrom().contains("virtualitem")) {
            // Hidden first, so a recycled row never keeps the previous message's item image when
            // no item matches.
            holder.imgVirtual.setVisibility(View.GONE);
            boolean mentionsItem = false;
            // The first pass only checks whether the trimmed message contains any item id as a
            // substring, and it does not stop at the first hit. For example, "gift12" contains the
            // id "gift1", so the second pass runs, but it finds no exact match and no image is
            // shown.
            for (int i = 0; i < channelItems.size(); i++) {
                if (liveChatItem.getMessage().trim().contains(channelItems.get(i).getId())) {
                    mentionsItem = true;
                }
            }

            if (mentionsItem) {
                String imagePath = "";
                boolean itemMatched = false;
                for (int i = 0; i < channelItems.size(); i++) {
                    // Second check: the trimmed message must equal an item id exactly. If several
                    // ids match, the last one wins. With no match or an empty image path,
                    // imgVirtual stays hidden.
                    if (channelItems.get(i).getId().equals(liveChatItem.getMessage().trim())) {
                        imagePath = channelItems.get(i).getImage();
                        itemMatched = true;
                    }
                }
                if (itemMatched) {
                    if (!imagePath.equals("")) {
                        holder.imgVirtual.setVisibility(View.VISIBLE);
                        GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.CENTERCROP, holder.imgVirtual, imagePath, 1024 / 4 * 3);
                    }
                }
            }

            // Virtual-item rows never show text, even when no image was found.
            holder.txtListViewMessage.setVisibility(View.GONE);
        } else {
            SpannableString messageText = new SpannableString(liveChatItem.getMessage());

            // Only twitter messages get colored spans; other platforms show plain text. Each
            // pattern matches "#" or "@" followed by letters, digits, "_" or "-", so for "hi @bob
            // #go!" the spans cover "@bob" and "#go" but not "!".
            if (liveChatItem.getChatPlatform().equals("twitter")) {
                String hashPattern = "#([A-Za-z0-9_-]+)";
                Pattern hPattern = Pattern.compile(hashPattern);
                Matcher hMatcher = hPattern.matcher(messageText);
                while(hMatcher.find()){
                    messageText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorTweet)),hMatcher.start(),hMatcher.end(),0);
                }


                String mPattern = "@([A-Za-z0-9_-]+)";
                Pattern pattern = Pattern.compile(mPattern);
                Matcher mMatcher = pattern.matcher(messageText);
                while(mMatcher.find()){
                    messageText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorTweet)),mMatcher.start(),mMatcher.end(),0);
                }
            }

            // Text rows hide imgVirtual, so a row recycled from a virtual-item message shows only
            // its text.
            holder.txtListViewMessage.setVisibility(View.VISIBLE);
            holder.imgVirtual.setVisibility(View.GONE);
            holder.txtListViewMessage.setText(messageText);
        }

        // Older messages at the top fade out depending on how many are shown
        if (data.size() == 2) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(0.8f);
                    break;

                default:
                    holder.listViewItemLayout.setAlpha(1.0f);
                    break;
            }
        }

        if (data.size() == 3) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(0.6f);
                    break;

                case 1:
                    holder.listViewItemLayout.setAlpha(0.8f);
                    break;

                default:
                    holder.listViewItemLayout.setAlpha(1.0f);
                    break;
            }
        }

        if (data.size() == 4) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(0.4f);
                    break;

                case 1:
                    holder.listViewItemLayout.setAlpha(0.6f);
                    break;

                case 2:
                    holder.listViewItemLayout.setAlpha(0.8f);
                    break;

                default:
                    holder.listViewItemLayout.setAlpha(1.0f);
                    break;
            }
        }

        if (data.size() == 5) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(0.2f);
                    break;

                case 1:
                    holder.listViewItemLayout.setAlpha(0.4f);
                    break;

                case 2:
                    holder.listViewItemLayout.setAlpha(0.6f);
                    break;

                case 3:
                    holder.listViewItemLayout.setAlpha(0.8f);
                    break;

                default:
                    holder.listViewItemLayout.setAlpha(1.0f);
                    break;
            }
        }

        // For sizes above 5 the faded rows are always the first five indices, however long the
        // list grows.
        if (data.size() > 5) {
            switch (position) {
                case 0:
                    holder.listViewItemLayout.setAlpha(0.1f);
                    break;

                case 1:
                    holder.listViewItemLayout.setAlpha(0.3f);
                    break;

                case 2:
                    holder.listViewItemLayout.setAlpha(0.5f);
                    break;

                case 3:
                    holder.listViewItemLayout.setAlpha(0.7f);
                    break;

                case 4:
                    holder.listViewItemLayout.setAlpha(0.9f);
                    break;

                default:
                    holder.listViewItemLayout.setAlpha(1.0f);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Every row uses the same layout, so all five views are looked up once when the holder is
     * created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout listViewItemLayout;
        ImageView imgPicture, imgVirtual;
        TextView txtListViewMessage, txtViewTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgPicture = (ImageView) itemView.findViewById(R.id.imgPicture);
            imgVirtual = (ImageView) itemView.findViewById(R.id.imgVirtual);
            listViewItemLayout = (RelativeLayout) itemView.findViewById(R.id.listViewItemLayout);
            txtListViewMessage = (TextView) itemView.findViewById(R.id.txtListViewMessage);
            txtViewTitle = (TextView) itemView.findViewById(R.id.txtViewTitle);
        }
    }
}

/*
 * Shows shop items in a RecyclerView, each row with a name, an image and a price in either "real"
 * or "coin" currency. Real-priced rows show the price with a TL suffix and pass clicks to
 * onClickReal. Coin-priced rows compare the stored balance with the cost, dim rows the user cannot
 * afford, and on click call onItemBuy saying whether the balance covers the cost. Each holder
 * records its inflated padding so the first three rows can get it back after being recycled from
 * lower positions.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class VirtualItemAdapter extends RecyclerView.Adapter<VirtualItemAdapter.ItemViewHolder>
{
   /**
    * The constructor replaces this with the caller's list, so the adapter reads the caller's own
    * list object.
    */
   public List<ChannelItems> data = new ArrayList<>();
   int layoutResourceId;
   LayoutInflater inflater;
   Context context;
   Listener listener;
   Utils utils;
   
   LocalStorage localStorage;
   Typeface tfMedium;
   Typeface tfRegular;
   
   /**
    * context must be an Activity, because the constructor casts it to get the inflater and would
    * throw ClassCastException otherwise.
    */
   public VirtualItemAdapter(Context context, int layoutResourceId, List<ChannelItems> data, Utils utils, LocalStorage
                Storage)
   {
      this.layoutResourceId = layoutResourceId;
      this.context = context;
      this.data = data;
      this.utils = utils;
      this.localStorage = Storage;
      
      // Fonts that fail with a NullPointerException stay null and are skipped when binding. The
      // exception goes to ACRA only when the crash-reporting setting is exactly "all".
      try
      {
         tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
         tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
      } catch (NullPointerException e)
      {
         if (!localStorage.getString("settings.crashReporting.url", "").equals
                      (""))
         {
            if (localStorage.getString("settings.crashReporting.url", "").equals
                         ("all")) ACRA.getErrorReporter().handleException(e);
         }
      }
      // Writes the stored colour into the static Theme field, which every other reader of Theme
      // shares.
      Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
      
      inflater = ((Activity) context).getLayoutInflater();
   }
   
   public void setListener(Listener listener)
   {
      this.listener = listener;
   }
   
   public interface Listener
   {
      void onItemBuy(final ChannelItems channelItem, final boolean coinStatus);
      
      void onClickReal(final ChannelItems channelItem);
   }
   
   @Override
   public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
   {
      ItemViewHolder holder = null;
      // Every row uses the same layout, whatever the view type.
      holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_virtual, parent, false));
      
      return holder;
   }
   
   @Override
   public void onBindViewHolder(final ItemViewHolder holder, int position)
   {
      final ChannelItems channelItem = data.get(position);
      
      // Rows from position 3 onward lose their padding. Lower positions get back the padding the
      // layout was inflated with.
      if (position >= 3)
      {
         holder.mainLayout.setPadding(0, 0, 0, 0);
      } else
      {
         holder.mainLayout.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
      }
      
      if (tfMedium != null)
      {
         holder.txtItemName.setTypeface(tfMedium);
         holder.txtItemPrice.setTypeface(tfMedium);
      }
      
      // A missing image comes in as the literal string "null"; such rows load nothing and show
      // no image.
      if (!channelItem.getImage().equals("null"))
      {
         GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgVirtualItem, channelItem.getImage());
      } else
      {
         holder.imgVirtualItem.setImageDrawable(null);
      }
      // Currencies other than real and coin get no price text or click listener from this method.
      if (channelItem.getCurrency().equals("real"))
      {
         // An empty placeholder drawable goes on the left and right sides of the price text.
         holder.txtItemPrice.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_empty_holder), null, ContextCompat.getDrawable(context, R.drawable.ic_empty_holder), null);
         String real = "TL";
         String cost = channelItem.getCost();
         // A cost with no comma or dot goes through Utils.formatNumber, while one like "12,50" is
         // used as it is; " TL" is added after either.
         if (!(cost.contains(",") || cost.contains(".")))
         {
            real = Utils.formatNumber(channelItem.getCost()) + " " + real;
         } else real = channelItem.getCost() + " " + real;
         holder.txtItemPrice.setText(real);
         holder.mainLayout.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               if (listener != null) listener.onClickReal(channelItem);
            }
         });
      } else if (channelItem.getCurrency().equals("coin"))
      {
         String itemCost;
         String cost = channelItem.getCost();
         if (!(cost.contains(",") || cost.contains(".")))
         {
            itemCost = Utils.formatNumber(channelItem.getCost());
         } else itemCost = channelItem.getCost();
         holder.txtItemPrice.setText(itemCost);
         // The balance is stored as a string and defaults to "0". For example, balance "40" and
         // cost "50" give 40 < 50, so the row is drawn at half alpha.
         if (Integer.parseInt(localStorage.getString("belroto_user_balance", "0")) < Integer.parseInt(channelItem.getCost()))
         {
            holder.mainLayout.setAlpha(0.5f);
         }
         
         holder.mainLayout.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view)
            {
               // The balance is read again at click time, so a change made since binding counts.
               // Equal values, such as 50 and 50, pass true to onItemBuy.
               if (Integer.parseInt(localStorage.getString("belroto_user_balance", "0")) < Integer.parseInt(channelItem.getCost()))
               {
                  if (listener != null) listener.onItemBuy(channelItem, false);
               } else
               {
                  if (listener != null) listener.onItemBuy(channelItem, true);
               }
            }
         });
      }
      
      holder.txtItemName.setText(channelItem.getName());
   }
   
   @Override
   public int getItemCount()
   {
      return data.size();
   }
   
   public class ItemViewHolder extends RecyclerView.ViewHolder
   {
      ImageView imgVirtualItem;
      TextView txtItemName, txtItemPrice;
      RelativeLayout mainLayout;
      /**
       * Padding taken from the freshly inflated layout, used to restore rows at positions 0 to 2.
       */
      int padLeft, padTop, padRight, padBottom;
      
      public ItemViewHolder(View itemView)
      {
         super(itemView);
         mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
         padLeft = mainLayout.getPaddingLeft();
         padTop = mainLayout.getPaddingTop();
         padRight = mainLayout.getPaddingRight();
         padBottom = mainLayout.getPaddingBottom();
         imgVirtualItem = (ImageView) itemView.findViewById(R.id.imgVirtualItem);
         txtItemName = (TextView) itemView.findViewById(R.id.txtItemName);
         txtItemPrice = (TextView) itemView.findViewById(R.id.txtItemPrice);
      }
   }
}

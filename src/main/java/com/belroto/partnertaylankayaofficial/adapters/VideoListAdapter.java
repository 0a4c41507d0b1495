/*
 * Feeds a ListView with video rows built from a shared list, filling each row with title,
 * duration, date and a thumbnail loaded through GlideHelper. Entries that are not Item.Video are
 * removed from the list when the ListView asks for them. When the last position is drawn and the
 * status flag is set, the listener's onAtTheEndOfView is called.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.models.Item;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter
{
   LayoutInflater inflater;
   
   Typeface tfMedium, tfRegular;
   
   Utils utils;
   
   /**
    * This is the caller's list, so removals made in getView change it for the caller too.
    */
   private List<Object> objects;
   
   private Activity activity;
   
   Listener listener;
   
   /**
    * Only when this is true does drawing the last row call the listener.
    */
   boolean status;
   
   public VideoListAdapter(Activity activity, ArrayList<Object> objects, boolean status, Utils utils)
   {
      this.activity = activity;
      this.objects = objects;
      this.status = status;
      this.utils = utils;
      
      // These calls are not guarded, unlike in the other adapters. The null checks in getView
      // still cover typefaces that are not set.
      tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
      tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
      
      inflater = activity.getLayoutInflater();
   }
   
   public void setListener(Listener listener)
   {
      this.listener = listener;
   }
   
   public interface Listener
   {
      void onAtTheEndOfView();
   }
   
   @Override
   public int getCount()
   {
      return objects.size();
   }
   
   @Override
   public Object getItem(int position)
   {
      return objects.get(position);
   }
   
   @Override
   public long getItemId(int position)
   {
      // The position doubles as the id, so ids shift after an entry is removed.
      return position;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      Item.Video video = null;
      
      if (objects.get(position) instanceof Item.Video)
      {
         video = (Item.Video) objects.get(position);
      }
      
      assert objects != null;
      if (video != null)
      {
         // convertView is never reused: each call inflates a new row and builds a ViewHolder that
         // is not kept.
         ViewHolder holder = new ViewHolder();
         convertView = inflater.inflate(R.layout.layout_item_video, parent, false);
         
         holder.txtVideoTitle = (TextView) convertView.findViewById(R.id.txtVideoTitle);
         holder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
         holder.txtViewCount = (TextView) convertView.findViewById(R.id.txtViewCount);
         holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
         
         if (tfMedium != null) holder.txtVideoTitle.setTypeface(tfMedium);
         if (tfRegular != null) holder.txtDuration.setTypeface(tfRegular);
         
         holder.txtVideoTitle.setText(video.videoObjectsString.get("title"));
         holder.txtDuration.setText(video.videoObjectsString.get("duration"));
         // The view-count field is filled with the video's date value.
         holder.txtViewCount.setText(video.videoObjectsString.get("date"));
         
         GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgThumbnail, video.videoObjectsString.get("thumbnail"));
      }
      
      // An entry that is not a video is removed from the shared list while the ListView is still
      // drawing. The adapter then calls notifyDataSetChanged so the count ListView uses is
      // refreshed.
      if (video == null)
      {
         if (convertView == null) convertView = new View(activity);
         objects.remove(position);
         notifyDataSetChanged();
         convertView.setVisibility(View.GONE);
      }
      
      if (objects != null)
      {
         // The check uses the size after any removal. For example, in a list of 5 whose last entry
         // is not a video, position 4 removes it, the size becomes 4, and 4 + 1 does not equal 4,
         // so no callback fires on that call.
         if (position + 1 == objects.size())
         {
            // This fires every time the last position is drawn, so it can run more than once for
            // the same list.
            if (status && listener != null) listener.onAtTheEndOfView();
         }
      }
      
      return convertView;
   }
   
   static class ViewHolder
   {
      TextView txtVideoTitle, txtDuration, txtViewCount;
      ImageView imgThumbnail;
   }
}

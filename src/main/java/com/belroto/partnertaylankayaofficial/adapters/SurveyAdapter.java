/*
 * Binds a mixed list of survey options, ad banners and a footer into a RecyclerView.
 * getItemViewType maps each entry's class to a view type from 0 to 3, onCreateViewHolder inflates
 * the matching layout, ItemViewHolder looks up only that type's views, and onBindViewHolder fills
 * them. Clicks on options go to the Listener, and vote percentages appear only after local storage
 * records a vote for the current poll and showing votes is switched on. One AdViewHelper is shared
 * by the whole adapter; it is built on the first bind of a Google banner row, and
 * invalidateAdsIfNeeded drops it once it has expired.
 */
package com.belroto.partnertaylankayaofficial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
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
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.valuebarlib.ValueBar;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.models.SurveyBottomItem;
import com.belroto.partnertaylankayaofficial.models.SurveyItem;
import com.belroto.partnertaylankayaofficial.utils.Theme;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.ads.AdGoogleLoader;
import com.belroto.partnertaylankayaofficial.utils.ads.AdViewHelper;

import java.util.ArrayList;

import org.acra.ACRA;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.ItemViewHolder>
{
   /**
    * The constructor replaces this with the caller's own list, so the adapter reads the same list
    * object the caller holds.
    */
   public ArrayList<Object> objects = new ArrayList<>();
   int layoutResourceId;
   LayoutInflater inflater;
   Activity activity;
   Listener listener;
   Utils utils;
   LocalStorage localStorage;
   Typeface tfMedium, tfRegular;
   GradientDrawable shape;
   /**
    * Stays null until the first Google banner row is bound. It is set back to null by
    * invalidateAdsIfNeeded.
    */
   AdViewHelper adViewHelper;
   
   public SurveyAdapter(Activity activity, int layoutResourceId, ArrayList<Object> objects, Utils utils,
                        LocalStorage localStorage
   )
   {
      this.layoutResourceId = layoutResourceId;
      this.activity = activity;
      this.objects = objects;
      this.utils = utils;
      this.localStorage = localStorage;
      
      // If font loading throws a NullPointerException, the typefaces stay null, and binding checks
      // tfMedium before applying it. The exception goes to ACRA only when
      // settings.crashReporting.url holds exactly "all"; any other value drops it silently.
      try
      {
         tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
         tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
      } catch (NullPointerException e)
      {
         if (!localStorage.getString("settings.crashReporting.url", "").equals
                      (""))
         {
            if (localStorage.getString("settings.crashReporting.url", "").equals
                         ("all")) ACRA.getErrorReporter().handleException(e);
         }
      }
      // Overwrites a static Theme field with the stored value, falling back to its current value.
      // This changes the colour for every other reader of Theme, not only this adapter.
      Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
      
      shape = new GradientDrawable();
      shape.setCornerRadius(8);
      shape.setColor(Theme.DARK_VIBRANT_BACKGROUND);
      inflater = activity.getLayoutInflater();
   }
   
   public AdViewHelper getAdViewHelper()
   {
      return adViewHelper;
   }
   
   /**
    * Once the expired helper is dropped, the next bind of a type 1 row loads a new ad and builds a
    * new helper.
    */
   public void invalidateAdsIfNeeded()
   {
      if (adViewHelper != null)
      {
         if (adViewHelper.isExpired()) adViewHelper = null;
      }
   }
   
   /**
    * Scans the list in order and returns the first SurveyItem whose id equals the argument, or
    * null if none does. Entries that are not survey options are skipped, and each SurveyItem must
    * have a non-null id because equals is called on it.
    */
   public SurveyItem getItemById(String id)
   {
      SurveyItem surveyItem = null;
      for (Object object : objects)
      {
         if (object instanceof SurveyItem)
         {
            if (((SurveyItem) object).getId().equals(id))
            {
               surveyItem = (SurveyItem) object;
               break;
            }
         }
      }
      return surveyItem;
   }
   
   public void setListener(Listener listener)
   {
      this.listener = listener;
   }
   
   @Override
   public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
   {
      ItemViewHolder holder = null;
      // The view type comes from getItemViewType, which only returns 0 to 3, so the null holder is
      // never returned.
      switch (viewType)
      {
         case 0:
            holder = new ItemViewHolder(inflater.inflate(layoutResourceId, parent, false), 0);
            break;
         case 1:
            holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 1);
            break;
         case 2:
            holder = new ItemViewHolder(inflater.inflate(R.layout
                         .layout_item_adbanner, parent, false), 2);
            break;
         case 3:
            holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_survey_bottom, parent, false), 3);
            break;
      }
      return holder;
   }
   
   @Override
   public int getItemViewType(int position)
   {
      // The checks run in order: SurveyItem gives 0, GoogleBanner300x250 gives 1, SurveyBottomItem
      // gives 3, and everything else, including Banner300x250, gives 2.
      return objects.get(position) instanceof SurveyItem ? 0 : objects.get(position) instanceof GoogleBanner300x250 ? 1 : objects.get(position) instanceof SurveyBottomItem ?
                   3 : 2;
   }
   
   @Override
   public void onBindViewHolder(final ItemViewHolder holder, int position)
   {
      // holder.type was fixed when the holder was created, so it matches the view type of this
      // position.
      if (holder.type == 0)
      {
         final SurveyItem surveyItem = (SurveyItem) objects.get(position);
         
         if (tfMedium != null)
         {
            holder.txtSurveyItem.setTypeface(tfMedium);
            holder.txtPercentage.setTypeface(tfMedium);
         }
         
         holder.txtSurveyItem.setText(surveyItem.getLabel());
         
         // Only options not yet chosen get a click listener. A chosen option has any listener
         // left on a recycled holder cleared.
         if (!surveyItem.isStatus())
         {
            holder.mainLayout.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View view)
               {
                  if (listener != null)
                  {
                     // getAdapterPosition is read at click time, so the listener gets the row's
                     // current position rather than the one it had when bound.
                     listener.onClickedSurvey(surveyItem.getId(), holder.getAdapterPosition());
                  }
               }
            });
         } else holder.mainLayout.setOnClickListener(null);
         
         // Resource 0 clears any done icon a recycled holder still shows from an earlier option.
         if (surveyItem.isStatus())
         {
            holder.imageView.setImageResource(R.drawable.ic_survey_done_small);
         } else holder.imageView.setImageResource(0);
         
         // The vote key is built from the current poll id. For example, poll id "7" gives the key
         // "survey_voted_7". Any non-empty stored value counts as voted, and showVotes must be
         // exactly "true".
         if (!localStorage.getString("survey_voted_" + localStorage.getString("settings.poll.id", ""), "").equals("")
                      && localStorage.getString("settings.poll.showVotes", "false")
                      .equals("true"))
         {
            // The bar is set up and animated from 0 on every bind, then given the option's
            // percentage.
            valueBarInitialize(holder.valueBar, surveyItem.getPercentage());
            holder.valueBar.setValue(surveyItem.getPercentage());
            // The sign comes first, so a percentage of 42 shows as "%42".
            String percentage = "%" + surveyItem.getPercentage();
            holder.txtPercentage.setText(percentage);
            holder.valueBar.setVisibility(View.VISIBLE);
            holder.txtPercentage.setVisibility(View.VISIBLE);
         } else
         {
            // INVISIBLE keeps the space the bar and text take up, so rows have the same layout
            // whether or not votes are shown.
            holder.valueBar.setVisibility(View.INVISIBLE);
            holder.txtPercentage.setVisibility(View.INVISIBLE);
         }
      } else if (holder.type == 1)
      {
         GoogleBanner300x250 googleBanner300x250 = (GoogleBanner300x250) objects.get(position);
         
         // Only the first bind of a Google banner row loads an ad while a helper exists. Later
         // binds of type 1 rows leave the holder as it is until invalidateAdsIfNeeded clears the
         // helper.
         if (adViewHelper == null)
         {
            AdView adView = new AdGoogleLoader(activity, listener)
                         .loadAd(AdGoogleLoader.ListenerType.SURVEY, AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder
                                      .progressBar, holder
                                      .mainLayout, googleBanner300x250.ad_id, googleBanner300x250.imp_url, googleBanner300x250.click_url, position);
            // The helper keeps the views, position and ad data of this load, and getAdViewHelper
            // hands it out.
            adViewHelper = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity, "Survey", adView, position, googleBanner300x250.click_url, googleBanner300x250.imp_url, googleBanner300x250
                         .ad_id, AdGoogleLoader.Size.MEDIUM_RECTANGLE, AdGoogleLoader.ListenerType.SURVEY, listener);
         }
      } else if (holder.type == 3)
      {
         SurveyBottomItem surveyBottomItem = (SurveyBottomItem) objects.get(position);
         holder.txtSurveyInfo.setText(surveyBottomItem.getText());
      } else if (objects.get(position) instanceof Banner300x250)
      {
         // This runs for type 2 holders only when the entry really is a Banner300x250. The banner
         // URL loads into the row's WebView with a white background.
         Banner300x250 banner300x250 = (Banner300x250) objects.get(position);
         utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, banner300x250.url, "#FFFFFF");
      }
   }
   
   @Override
   public long getItemId(int position)
   {
      // Every row reports the same id, 0.
      return 0;
   }
   
   @Override
   public int getItemCount()
   {
      return objects.size();
   }
   
   /**
    * Sets a fixed 0 to 100 range with step 1, a gray colour, no text and no touch handling. It
    * then animates the bar from 0 to initialVal over 1000 ms.
    */
   public void valueBarInitialize(ValueBar valueBar, int initialVal)
   {
      valueBar.setDrawMinMaxText(false);
      valueBar.setDrawValueText(false);
      valueBar.setClickable(false);
      valueBar.setTouchEnabled(false);
      valueBar.setDrawBorder(false);
      valueBar.setInterval(1);
      valueBar.setMinMax(0, 100);
      valueBar.setOverlayColor(Color.parseColor("#A9A9A9"));
      valueBar.setColor(Color.parseColor("#A9A9A9"));
      valueBar.animate(0, initialVal, 1000);
   }
   
   /**
    * Looks up only the views its type uses and leaves the rest null, so binding code must touch
    * only the fields of the holder's own type. mainLayout is looked up for every type.
    */
   public class ItemViewHolder extends RecyclerView.ViewHolder
   {
      ValueBar valueBar;
      RelativeLayout mainLayout, containerLayout;
      ImageView imageView;
      TextView txtSurveyItem, txtPercentage, txtSurveyInfo;
      WebView webViewBanner;
      ProgressBar progressBar;
      int type = 0;
      
      public ItemViewHolder(View view, int type)
      {
         super(view);
         this.type = type;
         if (type == 0)
         {
            valueBar = (ValueBar) view.findViewById(R.id.valueBar);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            txtSurveyItem = (TextView) view.findViewById(R.id.txtSurveyItem);
            txtPercentage = (TextView) view.findViewById(R.id.txtPercentage);
         } else if (type == 2)
         {
            webViewBanner = (WebView) view.findViewById(R.id.webViewBanner);
         } else if (type == 3)
         {
            txtSurveyInfo = (TextView) view.findViewById(R.id.txtSurveyInfo);
         } else if (type == 1)
         {
            containerLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
         }
         mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
      }
   }
   
   /**
    * The adapter itself calls only onClickedSurvey. The same listener is also passed to
    * AdGoogleLoader and AdViewHelper along with the row position.
    */
   public interface Listener
   {
      void onClickedSurvey(String id, int position);
      
      void onAdLoaded(int position);
      
      void onAdFailed(int position);
   }
}

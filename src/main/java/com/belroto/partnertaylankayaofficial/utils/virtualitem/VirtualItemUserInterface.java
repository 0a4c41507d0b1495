/*
 * Builds and shows the gift-shop dialogs: a paged grid of channel items showing the user's name,
 * balance, avatar and badge, plus small follow-up popups for banned users, low balance,
 * coming-soon items and earning coins. All state is static. One shared dialog field holds the main
 * grid or badge popup, and the storage and utility handles are fetched lazily from the application
 * by initialize, which each public method calls first. Item taps come from the pager adapter's
 * listener and run on the UI thread. There they either start an in-app purchase, save a coin
 * purchase through the request helper, or open one of the secondary popups. The badge popup can
 * lead back to the item grid by calling showVirtualPopup with the arguments it was given.
 */
package com.belroto.partnertaylankayaofficial.utils.virtualitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.adapters.PagerAdapter;
import com.belroto.partnertaylankayaofficial.adapters.PagerAdapterLandscape;
import com.belroto.partnertaylankayaofficial.models.ChannelItems;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.image.GlideHelper;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.ArrayList;

public class VirtualItemUserInterface {

    /**
     * Holds the main grid or badge popup. Both show methods dismiss whatever it holds before
     * replacing it, so only one of these is kept through this field. The secondary popups use
     * local dialogs instead and open on top of it.
     */
    public static Dialog dialog;
    /**
     * Name of the item whose in-app purchase was last started from the grid; written only just
     * before the purchase is triggered.
     */
    public static String currentItemName;
    public static Utils utils;
    public static LocalStorage localStorage;
    /**
     * Analytics category shared by every handler, set to the live or wall variant each time
     * showVirtualPopup runs. It stays empty until that first call, so the badge popup reuses
     * whatever value the last grid left. The coin-purchase handlers also derive the purchase
     * location from it.
     */
    public static String eventType = "";

    /**
     * Fetches the storage and utility handles from the application once; later calls find them
     * non-null and keep the first instances. The cast assumes the application context is a
     * PartnerApplication.
     */
    public static void initialize(Activity activity) {
        if (localStorage == null)
            localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();

        if (utils == null)
            utils = ((PartnerApplication) activity.getApplicationContext()).getUtils();
    }

    public static void showVirtualPopup(final Activity activity, final ArrayList<ChannelItems> channelItemsList, final RequestHelper requestHelper, final boolean isLandscapeMode) {
        initialize(activity);
        // Consumes the in-app purchase inventory each time the grid opens, before any new purchase
        // can be started from it.
        InAppPurchaseHelper.consumeInventory(activity);

        // A LiveActivity yields virtual_live and any other activity virtual_wall; the
        // coin-purchase handlers later test this value for live to choose the purchase location.
        if (activity instanceof LiveActivity)
            eventType = "virtual_live";
        else
            eventType = "virtual_wall";

        // Dismissing the previous popup first keeps an older grid or badge dialog from staying on
        // screen once the field points elsewhere.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Landscape uses a separate layout; every view id looked up below must exist in both
        // layouts.
        if (isLandscapeMode) {
            dialog.setContentView(R.layout.layout_dialog_virtual_items_landscape);
        } else {
            dialog.setContentView(R.layout.layout_dialog_virtual_items);
        }

        TextView txtViewTitle = (TextView) dialog.findViewById(R.id.txtViewTitle);
        TextView txtBalance = (TextView) dialog.findViewById(R.id.txtBalance);
        RelativeLayout topPointsLayout = (RelativeLayout) dialog.findViewById(R.id.topPointsLayout);
        ImageView imgAvatar = (ImageView) dialog.findViewById(R.id.imgAvatar);
        ImageView imgBadge = (ImageView) dialog.findViewById(R.id.imgBadge);

        ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
        InkPageIndicator indicator = (InkPageIndicator) dialog.findViewById(R.id.indicator);

        if (isLandscapeMode) {
            // Guava's partition splits the items into consecutive pages of three: seven items give
            // pages of 3, 3 and 1, and an empty list gives no pages.
            PagerAdapterLandscape adapter = new PagerAdapterLandscape(activity, Lists.partition(channelItemsList, 3), utils, localStorage);
            adapter.setListener(new PagerAdapterLandscape.Listener() {
                @Override
                public void onClickReal(final ChannelItems item) {

                    // Posting to the UI thread lets the adapter call this from any thread, since
                    // the handler touches dialogs and starts purchases; when already on the UI
                    // thread it runs at once.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_" + utils.lowerCaseEncode(item.getName()) + "_click");
                            // Exact status available starts a store purchase with the lowercased
                            // id as both the SKU and the only entry of the SKU list, then closes
                            // the grid. A status ending in soon opens the coming-soon popup with
                            // the item image and leaves the grid open. Any other status only
                            // records the click event.
                            if (item.getStatus().equals("available")) {
                                currentItemName = item.getName();
                                ArrayList<String> skuList = new ArrayList<>();
                                skuList.add(item.getId().toLowerCase());
                                InAppPurchaseHelper.triggerPurchase(item.getId().toLowerCase(), skuList, activity);
                                dialog.dismiss();

                            } else if (item.getStatus().endsWith("soon")) {
                                showVirtualCollectPoint(item.getImage(), activity);
                            }
                        }
                    });
                }

                @Override
                public void onItemBuy(final ChannelItems item, final boolean isEnoughBalance) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_" + utils.lowerCaseEncode(item.getName()) + "_click");

                            // The banned flag is checked before the balance, so a banned user sees
                            // the blocked popup even with enough coins. Only the exact string true
                            // counts as banned, and a missing key reads as empty.
                            if (localStorage.getString("belroto_gift_banned_status", "").equals("true")) {
                                utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_sent_failed/banned");
                                showVirtualBlockedPopup(activity);
                            } else if (isEnoughBalance) {
                                // Saves the coin purchase with location live or wall taken from
                                // eventType and an empty last argument. The grid closes only on
                                // this branch, while the failure popups open over it.
                                if (eventType.contains("live"))
                                    requestHelper.saveChannelItemPurchase(item.getName(), item.getId(), "live",  item.getCurrency(), "");
                                else
                                    requestHelper.saveChannelItemPurchase(item.getName(), item.getId(), "wall",  item.getCurrency(), "");

                                dialog.dismiss();


                            } else {
                                utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_sent_failed/not_enough_gold");
                                showNotEnoughCoins(activity);
                            }
                        }
                    });
                }
            });

            viewPager.setAdapter(adapter);

            // The page indicator is bound only when the adapter reports more than one; otherwise
            // it is hidden, so a single page shows no dots.
            if (adapter.getItemCount() > 1) {
                indicator.setViewPager(viewPager);
            } else {
                indicator.setVisibility(View.GONE);
            }

        } else {
            // Portrait pages hold six items each, so seven items give pages of 6 and 1. The
            // listener below repeats the landscape handling step for step.
            PagerAdapter adapter = new PagerAdapter(activity, Lists.partition(channelItemsList, 6), utils, localStorage);
            adapter.setListener(new PagerAdapter.Listener() {
                @Override
                public void onClickReal(final ChannelItems item) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_" + utils.lowerCaseEncode(item.getName()) + "_click");
                            if (item.getStatus().equals("available")) {
                                currentItemName = item.getName();
                                ArrayList<String> skuList = new ArrayList<>();
                                skuList.add(item.getId().toLowerCase());
                                InAppPurchaseHelper.triggerPurchase(item.getId().toLowerCase(), skuList, activity);
                                dialog.dismiss();

                            } else if (item.getStatus().endsWith("soon")) {
                                showVirtualCollectPoint(item.getImage(), activity);
                            }
                        }
                    });
                }

                @Override
                public void onItemBuy(final ChannelItems item, final boolean isEnoughBalance) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_" + utils.lowerCaseEncode(item.getName()) + "_click");

                            if (localStorage.getString("belroto_gift_banned_status", "").equals("true")) {
                                utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_sent_failed/banned");
                                showVirtualBlockedPopup(activity);
                            } else if (isEnoughBalance) {
                                if (eventType.contains("live"))
                                    requestHelper.saveChannelItemPurchase(item.getName(), item.getId(), "live",  item.getCurrency(), "");
                                else
                                    requestHelper.saveChannelItemPurchase(item.getName(), item.getId(), "wall",  item.getCurrency(), "");

                                dialog.dismiss();


                            } else {
                                utils.getGoogleAnalytics().sendEventAnalytics(eventType, "item_sent_failed/not_enough_gold");
                                showNotEnoughCoins(activity);
                            }
                        }
                    });
                }
            });

            viewPager.setAdapter(adapter);

            if (adapter.getItemCount() > 1) {
                indicator.setViewPager(viewPager);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }


        // The badge image is loaded only when a badge URL is stored; otherwise the view keeps
        // whatever its layout provides.
        if (!localStorage.getString("belroto_user_badge", "").equals("")) {
            GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgBadge, localStorage.getString("belroto_user_badge", ""));
        }

        txtViewTitle.setText(localStorage.getString("belroto_user_name", ""));
        // A missing balance defaults to the string 0 before formatting, so the field never starts
        // empty.
        txtBalance.setText(Utils.formatNumber(localStorage.getString("belroto_user_balance", "0")));

        // Tapping the points area opens the earn-coins popup, which the null image URL selects.
        topPointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.getGoogleAnalytics().sendEventAnalytics(eventType, "info_button_click");
                showVirtualCollectPoint(null, activity);
            }
        });

        // The avatar is circle-cropped and loaded only when a stored URL exists.
        if (!localStorage.getString("belroto_user_avatar", "").equals("")) {
            GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, imgAvatar, localStorage.getString("belroto_user_avatar", ""), 50);
        }

        // The activity becomes the dismiss listener only if it implements
        // DialogInterface.OnDismissListener. Otherwise the cast throws ClassCastException, which
        // is caught and printed, and the dialog is shown without a listener.
        try{
            dialog.setOnDismissListener(((DialogInterface.OnDismissListener) activity));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Opens a separate local dialog over any grid, telling the user they cannot receive gifts,
     * without touching the shared dialog field.
     */
    public static void showVirtualBlockedPopup(final Activity activity) {
        initialize(activity);
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.layout_dialog_wall_blocked);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtBlocked = (TextView) d.findViewById(R.id.txtBlocked);
        TextView txtClose = (TextView) d.findViewById(R.id.txtClose);

        String blockedMessage = activity.getResources().getString(R.string.app_name) + " tarafından\nengellendiğiniz için hediye alamazsınız.";
        Spannable sb = new SpannableString(blockedMessage);
        // The bold span runs from index 0 to the app name's length, so only the leading name is
        // bold: a name of 8 characters bolds indices 0 through 7. EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge unstyled.
        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, activity.getResources().getString(R.string.app_name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtBlocked.setText(sb);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Reuses the blocked layout and its close button, replacing the text with the low-balance
     * message; like the blocked popup, it is a local dialog stacked over the grid.
     */
    public static void showNotEnoughCoins(final Activity activity) {
        initialize(activity);
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.layout_dialog_wall_blocked);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtBlocked = (TextView) d.findViewById(R.id.txtBlocked);
        TextView txtClose = (TextView) d.findViewById(R.id.txtClose);

        txtBlocked.setText("Hediye göndermek için\nyeterli altının yok.\nTakipçi Ligi'ne gir, görevleri\ntamamla, altın kazan!");

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * A non-null imageUrl selects the coming-soon variant with the remote image. Null selects the
     * earn-coins variant, which shows the bundled coin-stack drawable and puts the app name in the
     * text.
     */
    public static void showVirtualCollectPoint(String imageUrl, final Activity activity) {
        initialize(activity);
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        d.setContentView(R.layout.layout_dialog_virtual_solo);
        TextView txtMain = (TextView) d.findViewById(R.id.txtMain);
        TextView txtViewTitle = (TextView) d.findViewById(R.id.txtViewTitle);
        ImageView imgMain = (ImageView) d.findViewById(R.id.imgMain);
        ImageView imgBack = (ImageView) d.findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        if (imageUrl != null) {
            txtMain.setText("Çok Yakında!");
            txtViewTitle.setText("Hediye Gönder!");
            GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgMain, imageUrl);
        } else {
            txtMain.setText("Takipçi Ligi'nde kazandığın\npuanlarla " + activity.getResources().getString(R.string.app_name) + "\niçin hediye gönder!");
            txtViewTitle.setText("Altın Kazan");
            GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.RESOURCE, GlideHelper.Transformation.NONE, imgMain, R.drawable.ic_coinstack);
        }

        d.show();
    }

    /**
     * Rozet popup'ını gösterir; geri dönüldüğünde sanal ürün popup'ı yeniden açılır.
     */
    public static void showBadgeVirtualPopup(String messageTitle, String message, String imageUrl, String badgeUrl, String pointsText, final Activity activity,
                                             final ArrayList<ChannelItems> channelItemsList, final RequestHelper requestHelper, final boolean isFullScreen) {
        // Replaces the shared dialog just as the grid does, so opening the badge popup closes any
        // open grid.
        initialize(activity);
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // isFullScreen picks the landscape layout, and the same flag is passed back as
        // isLandscapeMode when returning to the grid.
        if (!isFullScreen) {
            dialog.setContentView(R.layout.layout_dialog_virtual_solo_badge);
        } else {
            dialog.setContentView(R.layout.layout_dialog_virtual_solo_badge_landscape);
        }

        TextView txtViewTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtBalance = (TextView) dialog.findViewById(R.id.txtBalance);
        TextView txtMessageTitle = (TextView) dialog.findViewById(R.id.txtMessageTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView txtPoint = (TextView) dialog.findViewById(R.id.txtPoint);
        TextView txtGoBack = (TextView) dialog.findViewById(R.id.txtGoBack);
        TextView txtClose = (TextView) dialog.findViewById(R.id.txtClose);

        RelativeLayout topPointsLayout = (RelativeLayout) dialog.findViewById(R.id.topPointsLayout);
        ImageView imgAvatar = (ImageView) dialog.findViewById(R.id.imgAvatar);
        ImageView imgBadge = (ImageView) dialog.findViewById(R.id.imgBadge);
        ImageView imgCoin = (ImageView) dialog.findViewById(R.id.imgCoin);

        if (!localStorage.getString("belroto_user_avatar", "").equals("")) {
            GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, imgAvatar, localStorage.getString("belroto_user_avatar", ""), 50);
        }

        // badgeUrl fills the small badge icon and, in the non-fullscreen layout, the main image
        // too, while imageUrl fills the coin icon. These loads run without the empty checks used
        // for the avatar.
        GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgBadge, badgeUrl);

        // imgMain is looked up only for the non-fullscreen layout, the one that contains it.
        if (!isFullScreen) {
            ImageView imgMain = (ImageView) dialog.findViewById(R.id.imgMain);
            GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgMain, badgeUrl);
        }

        GlideHelper.loadImage(activity.getApplicationContext(), GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgCoin, imageUrl);

        txtViewTitle.setText(localStorage.getString("belroto_user_name", ""));
        txtBalance.setText(Utils.formatNumber(localStorage.getString("belroto_user_balance", "0")));

        txtMessageTitle.setText(messageTitle);
        txtMessage.setText(message);
        txtPoint.setText(pointsText);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back dismisses this popup, which fires the activity's dismiss listener if
                // one was set. It then rebuilds the grid with the list, helper and orientation
                // this popup received.
                dialog.dismiss();
                showVirtualPopup(activity, channelItemsList, requestHelper, isFullScreen);
            }
        });

        topPointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utils.getGoogleAnalytics().sendEventAnalytics(eventType, "info_button_click");
                showVirtualCollectPoint(null,activity);
            }
        });

        // Uses the same optional dismiss listener as the grid: it is set only when the activity
        // implements it, and otherwise the caught cast failure leaves none.
        try{
            dialog.setOnDismissListener(((DialogInterface.OnDismissListener) activity));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        dialog.show();
    }


}

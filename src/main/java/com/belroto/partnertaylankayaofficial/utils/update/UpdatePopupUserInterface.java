/*
 * Shows a modal prompt asking the user to update the app, and opens the app's store listing if
 * they accept. show builds the dialog from a layout, applies the caller's typefaces, wires the two
 * text buttons and logs an analytics event for the impression and for each tap. The accept button
 * hands off to launchGooglePlayStore, which tries the store app first and falls back to the web
 * listing. initialize fills two static caches from the application object and runs at the start of
 * show.
 */
package com.belroto.partnertaylankayaofficial.utils.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;

public class UpdatePopupUserInterface {

    /***************************************************************************/
    /********************************* fields **********************************/
    /***************************************************************************/

    static public LocalStorage localStorage;
    static public Utils utils;

    /***************************************************************************/
    /******************************* constructors ******************************/
    /***************************************************************************/

    static public void  initialize(Activity activity) {

        // Each cache is filled only while it is null, so later calls reuse the objects fetched on
        // the first call; the application context must be a PartnerApplication or the cast throws
        // ClassCastException.
        if (UpdatePopupUserInterface.localStorage == null) {
            UpdatePopupUserInterface.localStorage = ((PartnerApplication)activity.getApplicationContext())
                    .getLocalStorage();
        }

        if (UpdatePopupUserInterface.utils == null) {
            UpdatePopupUserInterface.utils = ((PartnerApplication)activity.getApplicationContext())
                    .getUtils();
        }
    }

    public UpdatePopupUserInterface() {

    };

    /*********************************************************************************/
    /********************************* static methods ********************************/
    /*********************************************************************************/

    static public void show(final Activity activity, NoktaVideoPlayer video, Typeface titleTypeface,
                            Typeface descriptionTypeface) {
        UpdatePopupUserInterface.initialize(activity);
        // The player is optional; when one is given it is paused so playback does not continue
        // behind the dialog.
        if (video != null) {
            video.pause();
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_update);
        // A transparent window background means only the layout's own views are drawn, not the
        // default dialog window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtNotNow = (TextView)dialog.findViewById(R.id.txtRemindLater);
        TextView txtPlay = (TextView) dialog.findViewById(R.id.txtUpdateNow);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        // The title face is also used for both buttons; only the message text uses the description
        // face.
        txtTitle.setTypeface(titleTypeface);
        txtMessage.setTypeface(descriptionTypeface);
        txtNotNow.setTypeface(titleTypeface);
        txtPlay.setTypeface(titleTypeface);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        txtNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PartnerApplication)activity.getApplicationContext()).getUtils()
                        .getGoogleAnalytics().sendEventAnalytics("update_pop_up","remind_later");
                dialog.dismiss();
            }
        });

        // Unlike remind-later, this handler does not dismiss the dialog, so it is still showing
        // when the user comes back from the store.
        txtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PartnerApplication)activity.getApplicationContext()).getUtils()
                        .getGoogleAnalytics().sendEventAnalytics("update_pop_up","update_now");
                UpdatePopupUserInterface.launchGooglePlayStore(activity);
            }
        });

        ((PartnerApplication)activity.getApplicationContext()).getUtils()
                .getGoogleAnalytics().sendEventAnalytics("update_pop_up","impression");

        // The impression event has already been logged by this point, once per call to show,
        // whether or not the user then taps a button.
        dialog.show();
    }

    static public void launchGooglePlayStore(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" +
                activity.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException ev) {
            // When no app handles the market scheme, startActivity throws
            // ActivityNotFoundException, and the same listing is opened as an https link instead,
            // typically in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" +
                            activity.getApplicationContext().getPackageName())));
        }
    }
}

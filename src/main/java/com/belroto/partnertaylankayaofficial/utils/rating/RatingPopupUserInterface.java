/*
 * Shows a modal dialog that asks the user to rate the app, and opens the app's store page when the
 * user taps a star or the rate button. show first calls initialize so that the shared static
 * localStorage and utils are filled from the application object. It then pauses any given player,
 * builds the dialog, sets its fonts and heading, wires the five stars and the two text buttons,
 * and displays it. Every exit path goes through dialog.dismiss. On the paths that lead to the
 * store, launchGooglePlayStore is called right after the dismiss.
 */
package com.belroto.partnertaylankayaofficial.utils.rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.Utils;

/**
 * Rating popup asking the user to rate the app on the Play Store
 */

public class RatingPopupUserInterface {
    /**
     * Shared by every show call. It is set once by initialize from the application object and
     * supplies the dialog's heading text.
     */
    public static LocalStorage localStorage;
    /**
     * Analytics access used by every event call here. It stays null until initialize runs, so show
     * must call initialize first.
     */
    public static Utils utils;

    /**
     * Fills both static fields from the application context, which must be a PartnerApplication or
     * the cast throws ClassCastException. Each field is set only while it is null, so repeated
     * calls keep the first instances for the life of the process.
     */
    public static void initialize(Activity activity) {
        if (localStorage == null) {
            localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
        }
        if (utils == null) {
            utils = ((PartnerApplication) activity.getApplicationContext()).getUtils();
        }
    }

    /**
     * Builds and shows the rating dialog on the given activity. player and both typefaces may be
     * null: a null player is not paused, and a null typeface leaves the layout's own font. Must
     * run on a thread with a Looper, normally the main thread, because the star handlers create a
     * Handler on the calling thread.
     */
    public static void show(final Activity activity, final NoktaVideoPlayer player, Typeface textRegularTypeface, Typeface textStrongTypeface) {
        initialize(activity);
        // The impression event is sent before the dialog is built, so it is counted even if
        // building the dialog then fails.
        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "impression");
        if (player != null) {
            // Keeps playback from continuing behind the modal dialog. Nothing here resumes it when
            // the dialog closes.
            player.pause();
        }
        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView, because window features have to be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.layout_dialog_rating);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Runs on every dismissal, including the star, rate and remind-later paths and a back
        // press. Each of those paths therefore also logs a close event after its own event.
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "close");
                    }
                }
        );

        TextView txtHelpUs = (TextView) dialog.findViewById(R.id.txtHelpUs);
        TextView txtRateUs = (TextView) dialog.findViewById(R.id.txtRateUs);
        TextView txtRate = (TextView) dialog.findViewById(R.id.txtRate);
        TextView txtRemindLater = (TextView) dialog.findViewById(R.id.txtRemindLater);

        final ImageView imgStarOne = (ImageView) dialog.findViewById(R.id.imgStarOne);
        final ImageView imgStarTwo = (ImageView) dialog.findViewById(R.id.imgStarTwo);
        final ImageView imgStarThree = (ImageView) dialog.findViewById(R.id.imgStarThree);
        final ImageView imgStarFour = (ImageView) dialog.findViewById(R.id.imgStarFour);
        final ImageView imgStarFive = (ImageView) dialog.findViewById(R.id.imgStarFive);

        if (textStrongTypeface != null) {
            txtHelpUs.setTypeface(textStrongTypeface);
        }

        if (textRegularTypeface != null) {
            txtRateUs.setTypeface(textRegularTypeface);
            txtRemindLater.setTypeface(textRegularTypeface);
            txtRate.setTypeface(textRegularTypeface);
        }

        // The heading comes from stored settings. When the key is absent, the empty default leaves
        // the heading blank.
        txtHelpUs.setText(localStorage.getString("settings.rating.text", ""));

        // Each star fills itself and every star before it, so tapping the third star fills stars
        // one to three. The store opens 500 ms later so the filled stars are visible first.
        imgStarOne.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgStarOne.setImageResource(R.drawable.ic_star_filled);
                        // Handler() binds to the current thread's Looper, here the UI thread
                        // running this click, so the delayed runnable also runs on that thread.
                        // The dialog is dismissed before the store is launched, so it is already
                        // closing when the store activity starts.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_stars");
                                        dialog.dismiss();
                                        launchGooglePlayStore(activity);
                                    }
                                }, 500);
                    }
                }
        );

        imgStarTwo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgStarOne.setImageResource(R.drawable.ic_star_filled);
                        imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_stars");
                                        dialog.dismiss();
                                        launchGooglePlayStore(activity);
                                    }
                                }, 500);
                    }
                }
        );

        imgStarThree.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgStarOne.setImageResource(R.drawable.ic_star_filled);
                        imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                        imgStarThree.setImageResource(R.drawable.ic_star_filled);
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_stars");
                                        dialog.dismiss();
                                        launchGooglePlayStore(activity);
                                    }
                                }, 500);
                    }
                }
        );

        imgStarFour.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgStarOne.setImageResource(R.drawable.ic_star_filled);
                        imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                        imgStarThree.setImageResource(R.drawable.ic_star_filled);
                        imgStarFour.setImageResource(R.drawable.ic_star_filled);
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_stars");
                                        dialog.dismiss();
                                        launchGooglePlayStore(activity);
                                    }
                                }, 500);
                    }
                }
        );

        imgStarFive.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other stars, this star sends its event at tap time rather
                        // than inside the delayed runnable.
                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_stars");
                        imgStarOne.setImageResource(R.drawable.ic_star_filled);
                        imgStarTwo.setImageResource(R.drawable.ic_star_filled);
                        imgStarThree.setImageResource(R.drawable.ic_star_filled);
                        imgStarFour.setImageResource(R.drawable.ic_star_filled);
                        imgStarFive.setImageResource(R.drawable.ic_star_filled);
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        launchGooglePlayStore(activity);
                                    }
                                }, 500);
                    }
                }
        );
        // The text button skips the 500 ms delay and goes straight to the store.
        txtRate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_rate");
                        dialog.dismiss();
                        launchGooglePlayStore(activity);
                    }
                }
        );
        // Only closes the dialog. Its dismiss listener then logs the close event as well.
        txtRemindLater.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        utils.getGoogleAnalytics().sendEventAnalytics("rating_popup", "click_remind_later");
                        dialog.dismiss();
                    }
                }
        );
        // show returns right after this call; all further work happens in the click and dismiss
        // callbacks.
        dialog.show();
    }

    /**
     * Opens the app's store page, using the app's own package name as the id. The market scheme is
     * tried first. If no installed app handles it, startActivity throws ActivityNotFoundException
     * and an https store page for the same id is opened instead, for example in a browser.
     */
    public static void launchGooglePlayStore(Activity activity) {
        final Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the launched store screen out of the back stack once the user leaves
        // it.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(rateAppIntent);
        } catch (final ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + activity.getApplicationContext().getPackageName())));
        }
    }
}

/*
 * Builds a title-less login dialog with Facebook, Twitter and Google buttons and decides which of
 * them to show. A button is hidden when Google login is switched off by a string resource, when a
 * Twitter or Facebook name is already stored, or when loginType narrows the choice. Each button
 * starts its provider's flow through FacebookLoginHelper, TwitterLoginHelper or the Google sign-in
 * intent, sets MainActivity.isLogin, and closes the dialog. The two show overloads differ only in
 * taking a String or a Spannable message.
 */
package com.belroto.partnertaylankayaofficial.utils.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class LoginUserInterface {

    /**
     * Shows the dialog with a plain-text message; a null or empty message leaves the layout's own
     * text. loginType must not be null, and the activity's application context must be a
     * PartnerApplication because the Google button casts it.
     */
    public static void show(Activity activity,
                            RequestHelper requestHelper,
                            TwitterAuthClient twitterAuthClient,
                            @Nullable String message,
                            String loginType,
                            LocalStorage localStorage) {

        // Declared final so the click listeners below can dismiss it.
        final Dialog dialog = new Dialog(activity);

        // The no-title feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_wall_login);

        TextView txtLoginDialog = (TextView) dialog.findViewById(R.id.txtLoginDialog);
        ImageView imgFacebookLogin = (ImageView) dialog.findViewById(R.id.imgFacebookLogin);
        ImageView imgTwitterLogin = (ImageView) dialog.findViewById(R.id.imgTwitterLogin);
        ImageView imgGoogleLogin = (ImageView) dialog.findViewById(R.id.imgGoogleLogin);

        // check for google login availability
        if (activity.getResources().getString(R.string.google_login_status).equals("0")) {
            imgGoogleLogin.setVisibility(View.GONE);
        }

        if (message != null) {
            if (!message.equals("")) {
                txtLoginDialog.setText(message);
            }
        }

        // hide if twitter user is logged in.
        if (!localStorage.getString("twitter_name", "").equals("")) {
            imgTwitterLogin.setVisibility(View.GONE);
        }

        // hide if facebook user is logged in.
        if (!localStorage.getString("facebook_name", "").equals("")) {
            imgFacebookLogin.setVisibility(View.GONE);
        }

        // only offer the requested login type
        if (loginType.equals("twitter")) {
            // With loginType twitter only the Twitter button can remain; e.g. a user who already
            // has twitter_name stored then sees no buttons at all.
            if (imgFacebookLogin.getVisibility() == View.VISIBLE) {
                imgFacebookLogin.setVisibility(View.GONE);
            }

            if (imgGoogleLogin.getVisibility() == View.VISIBLE) {
                imgGoogleLogin.setVisibility(View.GONE);
            }
        }

        // With loginType facebook the Google button is left as it was, so Facebook and Google may
        // both show; any other value keeps all three buttons subject to the checks above.
        if (loginType.equals("facebook")) {
            if (imgTwitterLogin.getVisibility() == View.VISIBLE) {
                imgTwitterLogin.setVisibility(View.GONE);
            }
        }

        imgFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Facebook Login Helper
                FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper(activity, requestHelper);
                // A new helper is made per click; execute runs its login on the AsyncTask
                // background thread, and its results arrive later through its callbacks.
                facebookLoginHelper.execute(new String[0]);

                // SET IS LOGIN
                MainActivity.isLogin = true;

                // isLogin has already been set at this point, when a provider is picked, before
                // its login finishes and even if it later fails.
                dialog.dismiss();
            }
        });

        imgTwitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Twitter Login Helper
                TwitterLoginHelper twitterLoginHelper = new TwitterLoginHelper(activity, requestHelper, twitterAuthClient);
                twitterLoginHelper.execute(new String[0]);

                // SET IS LOGIN
                MainActivity.isLogin = true;

                dialog.dismiss();

            }
        });

        imgGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign-in result comes back to the activity's onActivityResult under the
                // request code LiveActivity.REQUEST_GOOGLE, so the calling activity must handle
                // that code.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(((PartnerApplication) activity.getApplicationContext()).getGoogleApiClient());
                activity.startActivityForResult(signInIntent, LiveActivity.REQUEST_GOOGLE);

                // SET IS LOGIN
                MainActivity.isLogin = true;

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Same as the String overload, but keeps the Spannable's styling; emptiness is tested on its
     * plain text through toString.
     */
    public static void show(Activity activity,
                            RequestHelper requestHelper,
                            TwitterAuthClient twitterAuthClient,
                            @Nullable Spannable message,
                            String loginType,
                            LocalStorage localStorage) {

        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_wall_login);

        TextView txtLoginDialog = (TextView) dialog.findViewById(R.id.txtLoginDialog);
        ImageView imgFacebookLogin = (ImageView) dialog.findViewById(R.id.imgFacebookLogin);
        ImageView imgTwitterLogin = (ImageView) dialog.findViewById(R.id.imgTwitterLogin);
        ImageView imgGoogleLogin = (ImageView) dialog.findViewById(R.id.imgGoogleLogin);

        // check for google login availability
        if (activity.getResources().getString(R.string.google_login_status).equals("0")) {
            imgGoogleLogin.setVisibility(View.GONE);
        }

        if (message != null) {
            if (!message.toString().equals("")) {
                txtLoginDialog.setText(message);
            }
        }

        // hide if twitter user is logged in.
        if (!localStorage.getString("twitter_name", "").equals("")) {
            imgTwitterLogin.setVisibility(View.GONE);
        }

        // hide if facebook user is logged in.
        if (!localStorage.getString("facebook_name", "").equals("")) {
            imgFacebookLogin.setVisibility(View.GONE);
        }

        // only offer the requested login type
        if (loginType.equals("twitter")) {
            if (imgFacebookLogin.getVisibility() == View.VISIBLE) {
                imgFacebookLogin.setVisibility(View.GONE);
            }

            if (imgGoogleLogin.getVisibility() == View.VISIBLE) {
                imgGoogleLogin.setVisibility(View.GONE);
            }
        }

        if (loginType.equals("facebook")) {
            if (imgTwitterLogin.getVisibility() == View.VISIBLE) {
                imgTwitterLogin.setVisibility(View.GONE);
            }
        }

        imgFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Facebook Login Helper
                FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper(activity, requestHelper);
                facebookLoginHelper.execute(new String[0]);

                // SET IS LOGIN
                MainActivity.isLogin = true;

                dialog.dismiss();
            }
        });

        imgTwitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Twitter Login Helper
                TwitterLoginHelper twitterLoginHelper = new TwitterLoginHelper(activity, requestHelper, twitterAuthClient);
                twitterLoginHelper.execute(new String[0]);

                // SET IS LOGIN
                MainActivity.isLogin = true;

                dialog.dismiss();

            }
        });

        imgGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(((PartnerApplication) activity.getApplicationContext()).getGoogleApiClient());
                activity.startActivityForResult(signInIntent, LiveActivity.REQUEST_GOOGLE);

                // SET IS LOGIN
                MainActivity.isLogin = true;

                dialog.dismiss();

            }
        });

        // The dialog stays open until a button is tapped or the user cancels it; nothing is
        // returned to the caller.
        dialog.show();

    }

}

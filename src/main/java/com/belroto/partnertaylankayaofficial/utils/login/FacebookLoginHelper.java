/*
 * Runs a Facebook login and copies the user's profile into local storage. LoginUserInterface
 * creates an instance and executes it; doInBackground refreshes the static callback manager and
 * tools, registers a login callback, then starts a login asking only for public_profile. On
 * success the current token is saved under facebook_token, a Graph me request is sent, and each
 * field of its answer is stored as facebook_ plus the key, with the saved token passed to the
 * RequestHelper. The SDK delivers the login result through callbackmanager, so the activity's
 * result handling has to forward to it.
 */
package com.belroto.partnertaylankayaofficial.utils.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;

import java.util.Collections;
import java.util.Iterator;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper extends AsyncTask<String, String, String> {

    // Facebook Values
    public static CallbackManager callbackmanager;

    // Tools
    public static LocalStorage localStorage;
    /**
     * Static and shared by every instance, like localStorage; set once from the application and
     * then reused.
     */
    public static Utils utils;
    Activity activity;
    // Helpers
    public RequestHelper requestHelper;

    /**
     * Only stores its arguments; the static tools are filled later, when doInBackground calls
     * initialize.
     */
    public FacebookLoginHelper(Activity activity, RequestHelper requestHelper) {
        this.activity = activity;

        this.requestHelper = requestHelper;
    }

    /**
     * Creates a new callback manager on every call, but fills localStorage and utils only while
     * they are null, so they keep the application's objects from the first call.
     */
    public static void initialize(Activity activity) {

        // Initialize facebook
        callbackmanager = CallbackManager.Factory.create();

        // Initialize properties
        if (localStorage == null) {
            localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
        }
        if (utils == null) {
            utils = ((PartnerApplication) activity.getApplicationContext()).getUtils();
        }
    }

    @Override
    protected String doInBackground(final String... strings) {

        // Must run before the registration below, which hands over the callback manager just
        // created; the callbacks also rely on localStorage being set.
        initialize(activity);

        // Register the facebook login callback
        LoginManager.getInstance().registerCallback(FacebookLoginHelper.callbackmanager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // save access token
                        if (AccessToken.getCurrentAccessToken() != null) {
                            // The token is read from the SDK's current access token, not from
                            // loginResult; if none is set, facebook_token keeps whatever was
                            // stored before.
                            localStorage.save("facebook_token", AccessToken.getCurrentAccessToken().getToken());
                        }

                        // The me request is built from the token in loginResult and runs
                        // asynchronously, so onSuccess returns before the profile arrives.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        // A null object means the request gave no JSON body, so
                                        // nothing is stored and no auth call is made.
                                        if (object == null) {
                                            return;
                                        }
                                        Iterator<String> keyIterator = object.keys();
                                        while (keyIterator.hasNext()) {
                                            try {
                                                // next() is called before getString, so a failed
                                                // read still moves the iterator on; each field gets
                                                // a facebook_ prefix, e.g. key name becomes
                                                // facebook_name, which LoginUserInterface reads to
                                                // hide the Facebook button.
                                                String key = keyIterator.next();
                                                String value = object.getString(key);

                                                // save facebook variables to local storage
                                                localStorage.save("facebook_" + key, value);

                                                // This check sits inside the loop, so the stored
                                                // token is sent to saveFacebookUserAuth once per
                                                // field read, not once per login.
                                                if (!localStorage.getString("facebook_token", "").equals("")) {
                                                    requestHelper.saveFacebookUserAuth(localStorage.getString("facebook_token", ""));
                                                }

                                            } catch (JSONException jsonException) {
                                                // A failed read of one field is reported to ACRA
                                                // only when the crashReporting setting is exactly
                                                // all; the loop then continues with the next key.
                                                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                                                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                                        ACRA.getErrorReporter().handleException(jsonException);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                        request.executeAsync();

                    }

                    // Cancelling does nothing: no token is saved and no request is made.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {

                        // Errors are always printed, and sent to ACRA only under the same all
                        // setting as above.
                        error.printStackTrace();

                        if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                            if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                ACRA.getErrorReporter().handleException(error);
                            }
                        }

                    }
                });

        // Only public_profile is requested, so the profile fields stored above are limited to what
        // that permission grants.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));

        // Returns null because results come through the callbacks, not through onPostExecute.
        return null;
    }

}

/*
 * Runs a Twitter login through the given TwitterAuthClient and keeps the session in local storage.
 * doInBackground fills the shared static tools, then calls authorize; on success the session goes
 * into the static twitterSession and to the session verifier, and its token, secret, user name and
 * id are saved before token and secret go to the RequestHelper. Failures are printed, and sent to
 * ACRA only when the crashReporting setting is all.
 */
package com.belroto.partnertaylankayaofficial.utils.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.utils.Utils;
import com.belroto.partnertaylankayaofficial.utils.network.RequestHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.TwitterSessionVerifier;

import org.acra.ACRA;

public class TwitterLoginHelper extends AsyncTask<String, String, String> {

    /**
     * One verifier shared by every instance.
     */
    public static TwitterSessionVerifier twitterSessionVerifier = new TwitterSessionVerifier();

    // Tools
    public static LocalStorage localStorage;
    public static Utils utils;
    /**
     * Static, so it holds the session of the latest successful login across all instances.
     */
    public static TwitterSession twitterSession;
    public TwitterAuthClient twitterAuthClient;
    Activity activity;
    // Helpers
    public RequestHelper requestHelper;

    public TwitterLoginHelper(Activity activity, RequestHelper requestHelper, TwitterAuthClient twitterAuthClient) {
        this.activity = activity;
        this.requestHelper = requestHelper;
        this.twitterAuthClient = twitterAuthClient;
    }

    /**
     * Unlike FacebookLoginHelper.initialize this is an instance method, yet it fills the static
     * fields only while they are null, so the first activity's application objects are kept.
     */
    public void initialize(Activity activity) {
        // Initialize properties
        if (localStorage == null) {
            localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
        }
        if (utils == null) {
            utils = ((PartnerApplication) activity.getApplicationContext()).getUtils();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        initialize(activity);

        // authorize returns at once and success or failure runs later, so doInBackground returns
        // null before the login ends.
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                twitterSession = result.data;
                twitterSessionVerifier.verifySession(twitterSession);

                // twitter access tokens
                TwitterAuthToken authToken = twitterSession.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;

                // Token and secret are stored before the RequestHelper call, so they are kept even
                // if that call fails.
                localStorage.save("twitter_token", token);
                localStorage.save("twitter_secret", secret);
                // twitter_name is the key LoginUserInterface checks to hide the Twitter button.
                localStorage.save("twitter_name", result.data.getUserName());
                localStorage.save("twitter_id", result.data.getUserId());

                requestHelper.saveTwitterUserAuth(token, secret);

            }

            @Override
            public void failure(TwitterException exception) {

                exception.printStackTrace();

                if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                    if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                        ACRA.getErrorReporter().handleException(exception);
                    }
                }

            }
        });

        return null;
    }

}

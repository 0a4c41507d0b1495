/*
 * Runs on a background thread to get a GCM instance-ID token, post it with device and app details
 * to the partner registration endpoint, subscribe it to each entry of TOPICS, and save it in
 * default SharedPreferences. doInBackground drives that order, and sendRegistrationIdToBackend
 * sets the shared sentToBackend flag that decides whether the token is saved. An IOException from
 * any step ends the sequence and goes to ACRA only when the stored crash-reporting setting equals
 * "all". The task returns regId, which is null if getToken failed.
 */
package com.belroto.partnertaylankayaofficial.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.utils.network.Endpoints;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;

public class RegisterDevice extends AsyncTask<Void, Void, String> {
    Context context;

    Utils utils;
    private int appVersion;
    LocalStorage localStorage;
    OkHttpClient okHttpClient;

    public RegisterDevice(Context context, int appVersion, Utils utils, LocalStorage localStorage, OkHttpClient okHttpClient) {
        this.context = context;
        this.utils = utils;
        this.appVersion = appVersion;
        this.localStorage = localStorage;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Sender ID passed to getToken as the authorized entity.
     */
    final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
    String regId = null;
    /**
     * Set only from the HTTP status in sendRegistrationIdToBackend, and it alone decides whether
     * storeRegistrationId runs.
     */
    private boolean sentToBackend = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            // A blocking network call that must run off the main thread, and it must come before
            // the POST because the form reads regId.
            regId = InstanceID.getInstance(context).getToken(PROJECT_ID, "GCM", null);
            sendRegistrationIdToBackend();

            // If subscribing throws, the catch skips storing the token, even when the backend has
            // already accepted it.
            subscribeTopics(regId);

            if (sentToBackend) {
                storeRegistrationId(context, regId);
            }
        } catch (IOException ex) {
            // Reports only when the setting is exactly "all"; any other value, including the empty
            // default, drops the exception silently.
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(ex);
                }
            }
        }
        // onPostExecute receives this value but does nothing beyond the superclass call.
        return regId;
    }

    private void storeRegistrationId(Context context, String regId) {
        try {
            // apply() writes to disk asynchronously, so a failed disk write is not caught here;
            // the catch covers only exceptions thrown while building the edit.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("registration_id", regId);
            // Saves the version given to the constructor beside the token.
            editor.putInt("appVersion", appVersion);
            editor.apply();
        } catch (Exception ex) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(ex);
                }
            }
        }
    }

    /**
     * Network failures are reported and swallowed here; sentToBackend stays false, so the token is
     * not stored locally.
     */
    private void sendRegistrationIdToBackend() {

        try {
            // The token field uses regId, which doInBackground sets before calling this method.
            FormBody formBody = new FormBody.Builder()
                    .add("channel", context.getResources().getString(R.string.channel_id))
                    .add("app", utils.getAppVersion())
                    .add("id", utils.getAndroidSecureId())
                    .add("os", utils.getAndroidVersion())
                    .add("token", regId)
                    .add("type", "android")
                    .add("deviceType", utils.getDeviceType())
                    .add("deviceName", utils.getFullDeviceInfo())
                    .add("language", context.getResources().getString(R.string.language))
                    .add("v", context.getResources().getString(R.string.api_version))
                    .build();
            Request request = new Request
                    .Builder()
                    .url(Endpoints.registerPartnerAppAndroidDevice())
                    .post(formBody)
                    .build();

            // Synchronous call; only a successful HTTP status counts as a completed registration.
            Response response = okHttpClient.newCall(request).execute();
            sentToBackend = response.isSuccessful();
            //Important to close response below.
            response.body().close();
        } catch (IOException ex) {
            if (!localStorage.getString("settings.crashReporting.url", "").equals("")) {
                if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(ex);
                }
            }
        }


    }

    @Override
    protected void onPostExecute(String msg) {

        super.onPostExecute(msg);
    }


    /**
     * Each name becomes a "/topics/<name>" subscription, so adding an entry subscribes every later
     * registration to it as well.
     */
    private static final String[] TOPICS = {"global"};

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(context);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}

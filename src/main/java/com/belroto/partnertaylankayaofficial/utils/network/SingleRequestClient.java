/*
 * Sends one GET request on an AsyncTask background thread through the application's shared OkHttp
 * client and keeps only the cookies the response sets. Cookies are merged into the application's
 * map, keyed by host and then by cookie name, so a new cookie replaces one of the same name and
 * leaves the others. An unsuccessful status becomes an IOException that goes to ACRA only when
 * crash reporting is set to all; URL and cookie errors are printed.
 */
package com.belroto.partnertaylankayaofficial.utils.network;

import android.content.Context;
import android.os.AsyncTask;

import com.belroto.partnertaylankayaofficial.PartnerApplication;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ACRA;

/**
 * AsyncTask that requests the given URL and stores the response cookies in the partner app's cookie storage
 */

public class SingleRequestClient extends AsyncTask<String, String, String> {
    /**
     * Used only to reach the PartnerApplication; getApplicationContext must return that class or
     * each cast below throws ClassCastException.
     */
    private Context context;

    public SingleRequestClient(Context context) {
        this.context = context;
    }


    @Override
    protected String doInBackground(String... params) {
        // Only the first URL is used; a null URL skips all work, and starting the task with no
        // arguments would throw ArrayIndexOutOfBoundsException here.
        if (params[0] != null) {
            try {
                try {
                    // validates the URL before building the request
                    new URI(params[0]);
                    Request request = null;
                    try {
                        // If OkHttp rejects the URL, for example because its scheme is not http or
                        // https, the error is printed and request stays null, so no call is made.
                        request = new Request.Builder().url(params[0]).build();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (request != null) {
                        Response executedResponse = ((PartnerApplication) context.getApplicationContext()).getClient().newCall(request).execute();
                        if (!executedResponse.isSuccessful()) {
                            // The body is closed before throwing so the connection is released;
                            // the IOException skips cookie handling and is caught by the outer
                            // catch.
                            executedResponse.body().close();
                            throw new IOException("Unexpected code " + executedResponse);
                        }
                        if (executedResponse.isSuccessful()) {
                            try {
                                // executedResponse.request() is the final request after any
                                // redirects, so cookies are stored under the host that actually
                                // answered.
                                List<Cookie> cookies = Cookie.parseAll(executedResponse.request().url(), executedResponse.headers());
                                if (((PartnerApplication) context.getApplicationContext()).getCookies() != null && cookies != null) {
                                    HashMap<String, Cookie> tempCookies;
                                    // Reusing the host's existing map keeps its other cookies; for
                                    // example stored sid and pref plus a new sid leave pref and
                                    // the new sid.
                                    if (((PartnerApplication) context.getApplicationContext()).getCookies().containsKey(executedResponse.request().url().host())) {
                                        tempCookies = ((PartnerApplication) context.getApplicationContext()).getCookies().get(executedResponse.request().url().host());
                                    } else {
                                        tempCookies = new HashMap<>();
                                    }
                                    for (int i = 0; i < cookies.size(); i++) {
                                        tempCookies.put(cookies.get(i).name(), cookies.get(i));
                                    }
                                    ((PartnerApplication) context.getApplicationContext()).getCookies().put(executedResponse.request().url().host(), tempCookies);
                                }
                                executedResponse.body().close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // Reporting happens only when the stored setting equals all; any other value or a
                // missing key drops the exception.
                if (!((PartnerApplication) context.getApplicationContext()).getLocalStorage().getString("settings.crashReporting.url", "").equals("") && ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getString("settings.crashReporting.url", "").equals("all")) {
                    ACRA.getErrorReporter().handleException(e);
                }
            }
        }
        // Every path that completes returns null, so the task produces no result for
        // onPostExecute.
        return null;
    }

}

package com.belroto.core.adlib.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belroto.core.dblib.LocalStorage;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gets the ad network's user id for this device and keeps it under "VIRGUL_ID", where the ad
 * requests read it. Executed with the network's "nuser" URL when no id is stored yet, or with its
 * "mobileApps" URL, which then carries the stored id (noktaId) as the userId parameter. The network
 * answers a JSON object whose "id" is the device's user id; an empty or missing id keeps the stored
 * one.
 */
public class VirgulTask extends AsyncTask<String, Void, String> {

    OkHttpClient okHttpClient;
    public LocalStorage localStorage;
    public Context context;
    public String noktaId = "";

    public VirgulTask(OkHttpClient okHttpClient, LocalStorage localStorage, Context context) {
        this.okHttpClient = okHttpClient;
        this.localStorage = localStorage;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpUrl url = HttpUrl.parse(urls[0]);
        if (url == null) {
            return null;
        }
        if (noktaId != null && !noktaId.equals("")) {
            url = url.newBuilder().addQueryParameter("userId", noktaId).build();
        }
        Response response = null;
        try {
            response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            String id = new JSONObject(response.body().string()).optString("id", "");
            if (!id.equals("")) {
                localStorage.save("VIRGUL_ID", id);
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }
}

// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: sends each hit as a
// Measurement Protocol POST to the collect address, through HostOverride (so the setting
// "partner.server" sends it to the stand-in server); a failed hit is dropped, as the SDK drops it
// in the end.
package com.google.android.gms.analytics;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Tracker {

    static final String COLLECT_URL = "https://www.google-analytics.com/collect";

    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HostOverride()).build();

    private final String trackingId;
    private final String clientId;
    private String screenName;

    Tracker(String trackingId, String clientId) {
        this.trackingId = trackingId;
        this.clientId = clientId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        FormBody.Builder body = new FormBody.Builder()
                .add("v", "1")
                .add("tid", trackingId)
                .add("cid", clientId);
        synchronized (this) {
            if (screenName != null) {
                body.add("cd", screenName);
            }
        }
        for (Map.Entry<String, String> entry : hit.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(new Request.Builder().url(COLLECT_URL).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}

// Stand-in for the Gemius SDK's com.gemius.sdk.internal.utils.Utils: the SDK's HTTP requests, made
// with HttpURLConnection and the SDK's own CookieHelper, through HostOverride (so the setting
// "partner.server" sends them to the stand-in server), and its opening of a clicked address.
package com.gemius.sdk.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.gemius.sdk.adocean.internal.CookieHelper;
import com.gemius.sdk.adocean.internal.IResponseParser;
import com.gemius.sdk.adocean.internal.common.AppContext;
import com.gemius.sdk.adocean.internal.common.Const;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    private static final int MAX_REDIRECTS = 5;

    /**
     * Prepares a request: user agent, the panel user id when there is one, the stored cookies of
     * the address, and POST when there is data to send. Nothing is sent yet.
     */
    public static HttpURLConnection makeRequest(URL url, String userAgent, String netPanelId, String postData)
            throws IOException {
        URL target = new URL(HostOverride.rewrite(url.toString()));
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(Const.CONNECTION_TIMEOUT);
        connection.setReadTimeout(Const.SOCKET_TIMEOUT);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", userAgent);
        if (netPanelId != null) {
            connection.setRequestProperty("X-NetPanel-UID", netPanelId);
        }
        Context context = AppContext.get();
        if (context != null) {
            CookieHelper.getInstance(context).addCookieHeader2URLConnection(connection);
        }
        if (postData != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        }
        return connection;
    }

    /**
     * Sends the request, keeps the cookies of each answer and follows redirects (the same user
     * agent, panel id and data go along). An HTTP error is an IOException; otherwise the parser,
     * if given, turns the answer into the result.
     */
    public static Object doRequest(HttpURLConnection connection, String userAgent, String netPanelId, String postData,
                                   IResponseParser parser) throws IOException {
        for (int redirects = 0; ; redirects++) {
            if (postData != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postData.getBytes(Const.ENCODING));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            Context context = AppContext.get();
            if (context != null) {
                CookieHelper.getInstance(context).parse(connection);
            }
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                URL next = new URL(connection.getURL(), location);
                connection.disconnect();
                connection = makeRequest(next, userAgent, netPanelId, postData);
                continue;
            }
            try {
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " from " + connection.getURL());
                }
                Object result = parser != null ? parser.parse(connection) : null;
                drain(connection.getInputStream());
                return result;
            } finally {
                connection.disconnect();
            }
        }
    }

    private static void drain(InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                // the answer of a hit is not used
            }
        } finally {
            in.close();
        }
    }

    public static void sendOpenUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.get().startActivity(intent);
    }
}

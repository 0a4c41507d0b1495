/*
 * Fetches DRM licenses over HTTP for the player's MediaDrm. executeKeyRequest posts the request's
 * bytes to the url the key request carries. When it carries none, the bytes go to a proxy url
 * fixed at construction from the content id and provider, and the response body comes back as the
 * license.
 */
package com.belroto.core.playerlib.exolib;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.belroto.partnertaylankayaofficial.utils.network.HostOverride;
import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Gets Widevine license keys from the Widevine test proxy for one content id and provider.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    private static final String WIDEVINE_PROXY_URL = "https://proxy.uat.widevine.com/proxy";

    private final String defaultUrl;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        // The values are joined in as given, e.g. content id abc and provider p give the proxy url
        // followed by ?video_id=abc&provider=p.
        defaultUrl = WIDEVINE_PROXY_URL + "?video_id=" + contentId + "&provider=" + provider;
    }

    /**
     * Posts the key request to the url it names, or else to the proxy; returns the license.
     */
    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        String url = request.getDefaultUrl();
        if (TextUtils.isEmpty(url)) {
            url = defaultUrl;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(HostOverride.rewrite(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(request.getData());
            out.close();
            // An error status makes getInputStream throw IOException, which leaves this method;
            // the finally block still disconnects.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream license = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads to the end of the stream in 4 KB chunks, so the license may be of any length.
            while ((read = in.read(buffer)) != -1) {
                license.write(buffer, 0, read);
            }
            in.close();
            return license.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}

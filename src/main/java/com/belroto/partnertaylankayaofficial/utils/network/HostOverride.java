package com.belroto.partnertaylankayaofficial.utils.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points every outside host the app names at one server: the system property
 * "partner.server" (for example http://127.0.0.1:8080). With it, a URL of any other host is sent
 * to that server with the host as the first path segment; without it every URL stays as it is.
 */
public class HostOverride implements Interceptor {

    public static final String SETTING = "partner.server";

    public static String rewrite(String url) {
        String server = System.getProperty(SETTING);
        if (server == null || server.isEmpty() || url == null || url.startsWith(server)) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        String query = parsed.encodedQuery();
        return server + "/" + parsed.host() + parsed.encodedPath() + (query != null ? "?" + query : "");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String target = rewrite(url);
        return chain.proceed(target.equals(url) ? request : request.newBuilder().url(target).build());
    }
}

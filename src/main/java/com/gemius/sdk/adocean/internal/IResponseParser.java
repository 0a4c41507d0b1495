/*
 * Contract for turning an HttpURLConnection's response into a result object.
 */
package com.gemius.sdk.adocean.internal;

import java.net.HttpURLConnection;

public interface IResponseParser {
    public Object parse(HttpURLConnection connection);
}

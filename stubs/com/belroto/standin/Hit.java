// Stand-in server (stands in for the ad server, ad network and logging hosts): one request such a
// host received, kept so that a run can read back impressions, quartiles, clicks and counts.
package com.belroto.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class Hit {

    public final long time;
    public final String method;
    /** The outside host the app named, e.g. "pixel.adserver.example" or "logger.example". */
    public final String host;
    public final String path;
    public final String query;
    /** Query and form fields, decoded. */
    public final Map<String, String> params;

    public Hit(long time, String method, String host, String path, String query, Map<String, String> params) {
        this.time = time;
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query == null ? "" : query;
        this.params = new LinkedHashMap<>(params);
    }

    public String param(String name) {
        return params.get(name);
    }

    Map<String, Object> toJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("time", time);
        map.put("method", method);
        map.put("host", host);
        map.put("path", path);
        map.put("query", query);
        map.put("params", new LinkedHashMap<String, Object>(params));
        return map;
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query.isEmpty() ? "" : "?" + query);
    }
}

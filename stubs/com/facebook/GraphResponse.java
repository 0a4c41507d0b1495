// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of the stand-in graph.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject body;

    GraphResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        return body;
    }
}

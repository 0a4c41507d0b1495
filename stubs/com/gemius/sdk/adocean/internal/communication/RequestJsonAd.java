// Stand-in for the Gemius SDK's com.gemius.sdk.adocean.internal.communication.RequestJsonAd: asks
// the ad server for a billboard and reads its JSON answer into an AdResponse (null for an empty
// answer).
package com.gemius.sdk.adocean.internal.communication;

import com.gemius.sdk.adocean.internal.IResponseParser;
import com.gemius.sdk.adocean.internal.common.AdResponse;
import com.gemius.sdk.adocean.internal.common.Const;
import com.gemius.sdk.internal.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestJsonAd implements IResponseParser {

    public Object sendRequest(String adRequest) throws IOException {
        String userAgent = UserAgentBuilder.getUserAgent();
        return Utils.doRequest(Utils.makeRequest(new URL(adRequest), userAgent, null, null), userAgent, null, null, this);
    }

    @Override
    public Object parse(HttpURLConnection connection) {
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString(Const.ENCODING).trim();
            return text.isEmpty() ? null : new AdResponse(new JSONObject(text));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

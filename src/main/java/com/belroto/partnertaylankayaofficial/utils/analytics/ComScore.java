/*
 * Builds tracking beacon URLs whose query parameters are all fixed except c6, which holds either a
 * video name or, for live playback, the current date plus the channel_id string resource,
 * URL-encoded as ISO-8859-1 (the encoding call is why both methods declare IOException).
 */
package com.belroto.partnertaylankayaofficial.utils.analytics;

import android.content.Context;

import com.belroto.partnertaylankayaofficial.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

public class ComScore {

    Context context;

    public ComScore(Context context) {
        this.context = context;
    }

    public String comScoreUrl(String videoName) throws IOException {
        return "http://b.scorecardresearch.com/p?c1=1&c2=COMSCORE_CLIENT_ID&c3=&c4=COMSCORE_C4_ID&c5=04&c6=" +
                URLEncoder.encode(videoName, "ISO-8859-1") + "&c10=&cv=2.0&cj=1";
    }

    public String comScoreUrlLive() throws IOException {
        return "http://b.scorecardresearch.com/p?c1=1&c2=COMSCORE_CLIENT_ID&c3=&c4=COMSCORE_C4_ID&c5=04&c6=" +
                URLEncoder.encode(new Date() + " " + context.getResources().getString(R.string.channel_id),
                "ISO-8859-1") + "&c10=&cv=2.0&cj=1";
    }

}

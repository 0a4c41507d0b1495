// Stand-in for the Gemius SDK's com.gemius.sdk.audience.internal.UtilsAudience: builds the address
// of an audience hit from AudienceConfig (host and script identifier, as set when the hit goes
// out), the time, the advertising id (the SDK's GoogleAdvertisingIdBuilder), the screen size and
// the language.
package com.gemius.sdk.audience.internal;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.gemius.sdk.adocean.internal.common.AppContext;
import com.gemius.sdk.adocean.internal.common.Const;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;

import java.util.Locale;

public class UtilsAudience {

    private static String advertisingId;

    public static synchronized void setAdvertisingId(String id) {
        advertisingId = id;
    }

    private static synchronized String cachedAdvertisingId() {
        return advertisingId;
    }

    public static String getUserAgentSuffix() {
        return " GemiusAudience/" + Const.VERSION;
    }

    /**
     * Off the main thread only: the advertising id is looked up through the main thread.
     */
    public static String getUri(AudienceEvent event) {
        String advertisingId = cachedAdvertisingId();
        if (advertisingId == null) {
            advertisingId = GoogleAdvertisingIdBuilder.getAdvId();
        }
        Uri.Builder uri = Uri.parse(AudienceConfig.getHitCollectorHost()).buildUpon()
                .appendPath("_" + System.currentTimeMillis())
                .appendPath("hit")
                .appendQueryParameter("id", AudienceConfig.getScriptIdentifier())
                .appendQueryParameter("aid", advertisingId)
                .appendQueryParameter("lan", Locale.getDefault().toString());
        Context context = AppContext.get();
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            uri.appendQueryParameter("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        }
        return uri.build().toString();
    }
}

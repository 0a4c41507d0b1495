// Stand-in for Google Mobile Ads' com.google.android.gms.ads.NativeExpressAdView: it loads, answers
// and counts clicks as the stand-in AdView does (an empty ad of the size asked for).
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a plain empty view, as no ads
// are served here; with no ad loading or refreshing, pause and resume have nothing to hold.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}

/*
 * WebView for the billboard banner that swallows move gestures and records every other touch on
 * its banner before the normal WebView touch handling runs.
 */
package com.gemius.sdk.adocean.internal.billboard;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

final class BannerWebView extends WebView {
    final BillboardAdBanner banner;

    BannerWebView(BillboardAdBanner banner, Context context) {
        super(context);
        this.banner = banner;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // move events are consumed without being passed on
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            // Down, up and other non-move actions mark the banner as touched, then reach the
            // default handling.
            BillboardAdBanner.markTouched(banner);
        }
        return super.onTouchEvent(ev);
    }
}

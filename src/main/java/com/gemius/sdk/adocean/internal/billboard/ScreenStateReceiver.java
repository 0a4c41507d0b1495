package com.gemius.sdk.adocean.internal.billboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gemius.sdk.internal.utils.SDKLog;

/**
 * Class used for handling screen on/off events. Billboard refresh will be disabled if screen goes off while ad is in the foreground and enabled again when screen wakes up.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
    final BillboardAd billboardAd;

    ScreenStateReceiver(BillboardAd billboardAd) {
        this.billboardAd = billboardAd;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Screen-off pauses refresh only for an ad that is showing; a background ad is left as is.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (billboardAd.adInForeground) {
                SDKLog.d("BillboardAd Screen sleep with ad in foreground, disable refresh");
                billboardAd.disableRefresh();
            } else {
                SDKLog.d("BillboardAd Screen sleep but ad in background; refresh should already be disabled");
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // ACTION_USER_PRESENT fires after the keyguard is dismissed, so refresh restarts only
            // once the user can see the ad again.
            if (billboardAd.adInForeground) {
                billboardAd.resetRefresh();
                SDKLog.d("BillboardAd Screen wake / ad in foreground, reset refresh");
            } else {
                SDKLog.d("BillboardAd Screen wake but ad in background; don't enable refresh");
            }
        }
    }
}

// Stand-in for the Gemius SDK's com.gemius.sdk.audience.AudienceEvent: one audience event of the
// app; sendEvent queues it with the SDK's AudienceTrackerService, whose thread sends it as a hit.
package com.gemius.sdk.audience;

import android.content.Context;

import com.gemius.sdk.adocean.internal.common.AppContext;
import com.gemius.sdk.audience.internal.AudienceTrackerService;

public class AudienceEvent implements Cloneable {

    public AudienceEvent(Context context) {
        AppContext.set(context);
    }

    public void sendEvent() {
        AudienceTrackerService.getSingleton().addEventToQueue(this);
    }

    /**
     * The app gives no event a user agent of its own, so the tracker uses the SDK's.
     */
    public String getCustomUserAgent() {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

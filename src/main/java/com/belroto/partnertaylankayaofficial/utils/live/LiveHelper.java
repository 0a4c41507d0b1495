/*
 * Opens the live screen when the application holds live details, passing the stored whole object,
 * stream status and ttl as extras, and first fires a single request to the given URL when a user
 * id is stored.
 */
package com.belroto.partnertaylankayaofficial.utils.live;

import android.app.Activity;
import android.content.Intent;

import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.activities.LiveActivity;
import com.belroto.partnertaylankayaofficial.utils.network.SingleRequestClient;

public class LiveHelper {

    public void show(Activity activity, String singleRequestUrl) {

        // Without live details nothing happens: no request is sent and no activity starts.
        if (((PartnerApplication) activity.getApplicationContext()).getLiveDetails() != null) {
            Intent liveIntent = new Intent(activity, LiveActivity.class);

            liveIntent.putExtra("wholeObject", ((PartnerApplication) activity.getApplicationContext()).getLiveDetails().getWholeObject());
            liveIntent.putExtra("streamStatus", ((PartnerApplication) activity.getApplicationContext()).getLiveDetails().getStatus());
            liveIntent.putExtra("ttl", ((PartnerApplication) activity.getApplicationContext()).getLiveDetails().getTtl());

            // The request goes out only when the stored belroto_user_id is non-empty, and it is
            // started before the live activity is launched.
            if (!((PartnerApplication) activity.getApplicationContext()).getLocalStorage().getString("belroto_user_id", "").equals("")) {
                new SingleRequestClient(activity).execute(singleRequestUrl);
            }


            activity.startActivity(liveIntent);
        }
    }

}

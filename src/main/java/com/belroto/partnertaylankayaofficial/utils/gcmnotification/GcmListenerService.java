/*
 * Receives each GCM push message and hands its data Bundle to a new CreateNotification task, which
 * builds the notification off the main thread.
 */
package com.belroto.partnertaylankayaofficial.utils.gcmnotification;

import android.os.Bundle;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {


    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        new CreateNotification(getApplicationContext(),data).execute();
    }


}

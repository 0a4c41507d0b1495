/*
 * Re-registers the device whenever the instance ID token is refreshed, by starting a
 * RegisterDevice task with the app version code and the storage, utilities and HTTP client held by
 * PartnerApplication.
 */
package com.belroto.partnertaylankayaofficial.utils.gcmnotification;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.utils.RegisterDevice;
import com.belroto.partnertaylankayaofficial.utils.Utils;

import okhttp3.OkHttpClient;

public class InstanceIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        try {
            LocalStorage localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
            Utils utils = ((PartnerApplication) getApplicationContext()).getUtils();
            OkHttpClient okHttpClient = ((PartnerApplication) getApplicationContext()).getClient();

            RegisterDevice registerDevice = new RegisterDevice(getApplicationContext() ,utils.getAppVersionCode(), utils, localStorage,okHttpClient);
            registerDevice.execute();
        }
        catch (Exception e){
            // Any failure, including a failed cast when the application is not a
            // PartnerApplication, is only printed; this method schedules no retry.
            e.printStackTrace();
        }
    }
}

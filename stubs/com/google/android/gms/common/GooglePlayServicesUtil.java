// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
// stand-ins in stubs/ are the services here, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}

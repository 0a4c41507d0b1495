// Stand-in for Google Play services' com.google.android.gms.common.api.Status.
package com.google.android.gms.common.api;

public final class Status {

    /** CommonStatusCodes.SUCCESS */
    public static final int SUCCESS = 0;
    /** CommonStatusCodes.API_NOT_CONNECTED */
    public static final int API_NOT_CONNECTED = 17;
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only 0 succeeds here; Play services also accepts negative codes.
     */
    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}

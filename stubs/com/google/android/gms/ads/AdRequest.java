// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: a request with no targeting,
// and the failure code a load can report.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the IMA SDK's com.google.ads.interactivemedia.v3.api.AdError: why an ad could not be
// loaded or played.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}

// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
// (never thrown here: the stand-in services are always available).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

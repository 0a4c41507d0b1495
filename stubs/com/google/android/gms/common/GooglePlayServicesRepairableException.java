// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (never thrown here: the stand-in services are always available).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

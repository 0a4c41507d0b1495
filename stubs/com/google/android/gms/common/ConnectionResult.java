// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the app only
// receives one in onConnectionFailed, which the stand-in client never calls: it always connects).
package com.google.android.gms.common;

public class ConnectionResult {
}

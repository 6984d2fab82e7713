// Stand-in for Google Play services base: com.google.android.gms.common.ConnectionResult, the argument of
// GoogleApiClient.OnConnectionFailedListener. The stand-in client always connects, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}

// Stand-in for Google Play services location: com.google.android.gms.location.FusedLocationProviderApi
// (LocationServices.FusedLocationApi). The real method returns a PendingResult, which the app ignores.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}

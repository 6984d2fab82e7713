// Stand-in for Google Play services location: com.google.android.gms.location.LocationServices, on top
// of the framework's GPS provider. requestLocationUpdates registers a framework listener on the
// application context's LocationManager (GPS_PROVIDER, caller's looper; Robolectric's
// ShadowLocationManager of that LocationManager feeds it) that hands every fix to the app's listener
// while the client is connected; after disconnect() it takes itself off. The request's intervals do not
// throttle the fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = (client, request, listener) -> {
        final LocationManager manager = (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) listener.onLocationChanged(location); else manager.removeUpdates(this);
            }
        }, Looper.myLooper());
    };

    private LocationServices() {
    }
}

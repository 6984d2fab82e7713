// Stand-in for Google Play services maps: com.google.android.gms.maps.LocationSource (only its listener
// type is named by the app).
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

// Stand-in for Google Play services maps: com.google.android.gms.maps.Projection (GoogleMap.getProjection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Only getVisibleRegion exists; no screen-point conversions.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() { return visibleRegion; }
}

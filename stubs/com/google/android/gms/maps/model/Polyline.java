// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Polyline, made by
// GoogleMap.addPolyline; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final int color;
    private List<LatLng> points = new ArrayList<>();

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        // Geodesic is not kept; the real Polyline reports it through isGeodesic.
        this.color = options.color;
    }

    public void remove() { map.remove(this); }
    public int getColor() { return color; }
    /** A copy, as on the real map: changes reach the map through setPoints. */
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
}

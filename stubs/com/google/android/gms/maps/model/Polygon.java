// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Polygon, made by
// GoogleMap.addPolygon; remove() takes it off the map. Only clickable polygons take taps.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;
    private boolean clickable;

    public Polygon(PolygonOptions options, List<Polygon> map) {
        this.map = map;
        // Holes from addHole are dropped; the real Polygon keeps them (getHoles).
        this.points = new ArrayList<>(options.points);
    }

    public void remove() { map.remove(this); }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
    public boolean isClickable() { return clickable; }
}

// Stand-in for Google Play services maps: com.google.android.gms.maps.model.Marker, made by
// GoogleMap.addMarker; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void remove() { map.remove(this); }
    public LatLng getPosition() { return position; }
    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }
}

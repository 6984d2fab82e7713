// Stand-in for Google Play services maps: com.google.android.gms.maps.model.PolylineOptions.
package com.google.android.gms.maps.model;

/**
 * Lacks the public class's add and width methods.
 */
public final class PolylineOptions {
    int color = 0xff000000;
    boolean geodesic;

    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions geodesic(boolean geodesic) { this.geodesic = geodesic; return this; }
}

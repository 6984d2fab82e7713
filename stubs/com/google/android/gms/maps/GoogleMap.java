// Stand-in for Google Play services maps: com.google.android.gms.maps.GoogleMap. A plain map that keeps
// what is added to it (markers, polylines, polygons, circles), the camera and the tap listeners, and draws
// nothing, so the map type and the my-location layer have no effect. Camera moves reach the camera
// listeners on the main looper, as on a device. Tests see what is on the map through
// getMarkers/getPolylines/getPolygons/getCircles and tap with clickMarker/clickPolygon, which hand the tap
// to the listener that was set (the real map does this on touch).
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
    /** Only named: android-maps-utils' Renderer implements it (its KML info windows); the bytecode verifier loads it. */
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }

    View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolygonClickListener polygonClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Hands this map to the callback on the main looper. */
    void deliver(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(this));
    }

    public void setMapType(int type) { }
    public void setMyLocationEnabled(boolean enabled) { }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        camera = update.bounds == null ? CameraPosition.fromLatLngZoom(update.target, update.zoom)
                : fit(update.bounds, update.width, update.height, update.padding);
        handler.post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /**
     * Jumps at once, like moveCamera; the real animateCamera moves the camera over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) { Marker m = new Marker(options, markers); markers.add(m); return m; }
    public Polyline addPolyline(PolylineOptions options) { Polyline p = new Polyline(options, polylines); polylines.add(p); return p; }
    public Polygon addPolygon(PolygonOptions options) { Polygon p = new Polygon(options, polygons); polygons.add(p); return p; }
    public Circle addCircle(CircleOptions options) { Circle c = new Circle(options); circles.add(c); return c; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    /**
     * This listener, the location change listener and the polyline listener are dropped, so they
     * never fire here; the real map calls them on my-location taps, location changes and polyline
     * taps.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { }
    public void setOnPolygonClickListener(OnPolygonClickListener l) { polygonClickListener = l; }
    public void setOnPolylineClickListener(OnPolylineClickListener l) { }

    /** The part of the world the map's view shows at the current camera (Web Mercator, 256 dp tiles). */
    public Projection getProjection() {
        double scale = 256 * density() * Math.pow(2, camera.zoom);
        double halfLng = width(0) / scale * 180;
        double halfY = height(0) / scale * Math.PI;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        LatLng sw = new LatLng(lat(y - halfY), camera.target.longitude - halfLng);
        LatLng ne = new LatLng(lat(y + halfY), camera.target.longitude + halfLng);
        return new Projection(new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude),
                new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne)));
    }

    // What is on the map, and taps, for tests.
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }

    public boolean clickMarker(Marker marker) {
        // With no listener, or one that returns false, nothing else happens here; the real map
        // then centres the camera on the marker and opens its info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void clickPolygon(Polygon polygon) {
        if (polygon.isClickable() && polygonClickListener != null) polygonClickListener.onPolygonClick(polygon);
    }

    private CameraPosition fit(LatLngBounds b, int w, int h, int padding) {
        double y0 = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(b.southwest.latitude) / 2));
        double y1 = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(b.northeast.latitude) / 2));
        double spanX = (b.northeast.longitude - b.southwest.longitude) / 360;
        double spanY = (y1 - y0) / (2 * Math.PI);
        double tile = 256 * density();
        double zoom = Math.min(Math.log((width(w) - 2 * padding) / (tile * spanX)),
                Math.log((height(h) - 2 * padding) / (tile * spanY))) / Math.log(2);
        LatLng center = new LatLng(lat((y0 + y1) / 2), (b.southwest.longitude + b.northeast.longitude) / 2);
        return CameraPosition.fromLatLngZoom(center, (float) Math.max(2, Math.min(21, zoom)));
    }

    private static double lat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
    }

    private float density() { return view.getResources().getDisplayMetrics().density; }

    private int width(int given) {
        // With no size given, the view's size or else the screen's is used, so bounds updates work
        // before layout here; the real map throws IllegalStateException for
        // newLatLngBounds(bounds, padding) before the map is laid out.
        return given > 0 ? given : view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height(int given) {
        return given > 0 ? given : view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }
}

package com.google.maps.android.kml.model;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.kml.KmlStyle;

/**
 * A KmlPlacemark has a style id and an inline style, which can be retrieved using
 * getInlineStyle().
 */
public class KmlPlacemark extends com.google.maps.android.data.Feature {

    private String styleId;
    private KmlStyle inlineStyle;

    protected KmlPlacemark() {
        super(null, null, null);
    }

    /**
     * Returns the inline style of this Placemark.
     *
     * @return KmlStyle object or null
     */
    public KmlStyle getInlineStyle() {
        return inlineStyle;
    }

    /**
     * Gets the polygon options of the inline style of this Placemark. Like the marker and polyline
     * getters, this gives null when the Placemark has no inline style.
     */
    public PolygonOptions getPolygonOptions() {
        return inlineStyle == null ? null : inlineStyle.getPolygonOptions();
    }

    /**
     * Gets the marker options of the inline style of this Placemark
     *
     * @return the marker options of the inline style
     */
    public MarkerOptions getMarkerOptions() {
        return inlineStyle == null ? null : inlineStyle.getMarkerOptions();
    }

    /**
     * Gets the polyline options of the inline style of this Placemark
     *
     * @return the polyline options of the inline style
     */
    public PolylineOptions getPolylineOptions() {
        return inlineStyle == null ? null : inlineStyle.getPolylineOptions();
    }

    /**
     * Prints the style id and the inline style, either of which may be null.
     */
    @Override
    public String toString() {
        return "Placemark" + "{\n" +
                " style id=" + styleId +
                ",\n inline style=" + inlineStyle +
                "\n}\n";
    }
}

package com.google.maps.android.kml.model;

import com.google.maps.android.data.MultiGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A KmlMultiGeometry holds a list of geometry objects.
 */
public class KmlMultiGeometry extends MultiGeometry {

    // Constructor
    protected KmlMultiGeometry() {
        // Calls the constructor for the geometry super class
        super(null);
    }

    /**
     * Returns the geometry objects of this multi geometry.
     *
     * @return list of geometry objects
     */
    @Override
    public List getGeometryObject() {
        // Delegates to getGeometryList(), so callers of getGeometryObject() also get a fresh copy rather than the
        // superclass list.
        return getGeometryList();
    }

    /**
     * Copies the list into a new ArrayList on every call, so changes to the result leave the
     * source list unchanged.
     */
    public ArrayList<com.google.maps.android.data.Geometry> getGeometryList() {
        List list = super.getGeometryObject();
        return new ArrayList<com.google.maps.android.data.Geometry>(list);
    }

    @Override
    public String toString() {
        return getGeometryType() + "{\n" +
                " geometries=" + getGeometryList() +
                "\n}\n";
    }
}

package com.google.maps.android.kml.model;

import com.google.maps.android.a.f;

import java.util.ArrayList;
import java.util.List;

/**
 * A KmlMultiGeometry holds a list of geometry objects.
 */
public class KmlMultiGeometry extends f {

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
    public List a() {
        // Delegates to getGeometryList(), so callers of a() also get a fresh copy rather than the
        // superclass list.
        return getGeometryList();
    }

    /**
     * Copies the list into a new ArrayList on every call, so changes to the result leave the
     * source list unchanged.
     */
    public ArrayList<com.google.maps.android.a.c_2> getGeometryList() {
        List list = super.a();
        return new ArrayList<com.google.maps.android.a.c_2>(list);
    }

    @Override
    public String toString() {
        return c() + "{\n" +
                " geometries=" + getGeometryList() +
                "\n}\n";
    }
}

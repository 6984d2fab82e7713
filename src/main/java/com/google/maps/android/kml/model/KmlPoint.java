/*
 * A KML point geometry, built by passing null to the superclass.
 */
package com.google.maps.android.kml.model;

import com.google.maps.android.data.Point;

public class KmlPoint extends Point {

    protected KmlPoint() {
        super(null);
    }

}

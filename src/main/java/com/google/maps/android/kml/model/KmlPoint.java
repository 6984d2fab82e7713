package com.google.maps.android.kml.model;

import com.google.maps.android.a.g;

public class KmlPoint extends g {

    /**
     * Protected, so only this package or subclasses can create instances.
     */
    protected KmlPoint() {
        super(null);
    }

}

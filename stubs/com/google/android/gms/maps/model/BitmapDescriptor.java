// Stand-in for Google Play services maps: com.google.android.gms.maps.model.BitmapDescriptor, a marker
// image: a bitmap, or the default pin in a hue (made by BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The default pin's hue (0 for a bitmap). */
    public float getHue() {
        return hue;
    }
}

// Stand-in for Google Play services maps: com.google.android.gms.maps.UiSettings. The stand-in map draws
// no controls, so the settings have no effect.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { }
    public void setCompassEnabled(boolean enabled) { }
}

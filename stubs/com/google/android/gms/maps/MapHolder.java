// Part of the stand-in for Google Play services maps: what SupportMapFragment and MapFragment share. It
// makes the fragment's view (a plain FrameLayout) and hands the map to getMapAsync callbacks on the main
// looper once that view exists (callbacks that come earlier wait for it).
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

class MapHolder {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    View createView(Context context) {
        FrameLayout view = new FrameLayout(context);
        if (map == null) map = new GoogleMap(view); else map.view = view;
        for (OnMapReadyCallback callback : waiting) map.deliver(callback);
        waiting.clear();
        return view;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback); else map.deliver(callback);
    }
}

// Stand-in for Google Play services maps: com.google.android.gms.maps.MapFragment (android.app.Fragment).
// Its view is a plain FrameLayout; the map is handed to getMapAsync callbacks on the main looper once the
// view exists (callbacks that come earlier wait for it).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) map = new GoogleMap(view); else map.view = view;
        for (OnMapReadyCallback callback : waiting) map.deliver(callback);
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback); else map.deliver(callback);
    }
}

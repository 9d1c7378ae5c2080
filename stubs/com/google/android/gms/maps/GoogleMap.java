package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Maps map: it draws nothing and keeps the markers and camera it is given. */
public class GoogleMap {
    public final List<LatLng> markers = new ArrayList<>();
    public CameraUpdate camera;
    public boolean myLocationEnabled;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options.position);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}

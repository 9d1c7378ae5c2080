package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps marker options: only the position is used. */
public class MarkerOptions {
    public LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }
}

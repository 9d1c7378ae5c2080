package com.google.android.gms.maps;

/** Stand-in for the Google Maps callback (the real map needs Play services on a device). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

/*
 * Stand-in for Google Maps' OnMapReadyCallback (the maps run only inside the Google Play services
 * app, which this host lacks).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

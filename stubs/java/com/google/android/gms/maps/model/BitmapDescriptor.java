/*
 * Stand-in for Google Maps' BitmapDescriptor (the maps run only inside the Google Play services
 * app, which this host lacks): a marker icon, known by its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}

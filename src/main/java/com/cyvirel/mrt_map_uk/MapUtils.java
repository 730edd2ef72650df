package com.cyvirel.mrt_map_uk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * Map相關的工具
 */
public class MapUtils {

    /**
     * Navigation Button OnClick, if lat,lng is available.(No address)
     * @param activity the content
     * @param btn_navigation navigation button (optional omit, can be null)
     * @param btn_street_view street view button (optional omit, can be null)
     * @param lat latitude
     * @param lng longitude
     */
    public static void bindNavigationButtons(final Activity activity,
                                             Button btn_navigation,
                                             Button btn_street_view,
                                             final Double lat, final Double lng) {
        // A null address makes the navigation button fall back to coordinates.
        bindNavigationButtons(activity,btn_navigation,btn_street_view,null,lat,lng);
    }

    /**
     * Navigation Button OnClick
     * @param activity the content
     * @param btn_navigation navigation button (can be null)
     * @param btn_street_view street view button (can be null)
     * @param address address (can be null)
     * @param lat latitude
     * @param lng longitude
     */
    public static void bindNavigationButtons(final Activity activity,
                                             Button btn_navigation,
                                             Button btn_street_view,
                                             final String address, final Double lat, final Double lng) {

        // Coordinates count as usable only when both are non-null and non-zero, so 0 is treated as
        // "no location". With usable coordinates and no address, navigation is hidden here.
        // Without usable coordinates, street view is hidden.
        if (lat != null && lng != null && lat != 0 && lng != 0) {
            if ((lat == null || lng == null || lat == 0 || lng == 0 || address == null || address.isEmpty())
                    && btn_navigation != null) {
                btn_navigation.setVisibility(View.GONE);
            }
        } else if (btn_street_view != null) {
            btn_street_view.setVisibility(View.GONE);
        }

        //navigation button
        if (btn_navigation != null) {
            String strUri = "";
            if (address != null && !address.isEmpty()) {
                // The address takes priority over coordinates. "0,0" together with a q= query
                // makes the maps app search for the text, encoded so that a # or & stays in it.
                strUri = "geo:0,0?q=" + Uri.encode(address.trim());
            } else if (lat != null && lng != null && (lat != 0) && (lng != 0)) {
                // Coordinates are used both as the center and as the query so a pin is shown. For
                // example, 51.5,-0.1 gives "geo:51.5,-0.1?q=51.5,-0.1".
                strUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
            }

            if (!strUri.isEmpty()) {
                final Uri gmmIntentUri = Uri.parse(strUri);
                //show address
                btn_navigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        activity.startActivity(mapIntent);
                    }
                });
                // Shown whenever a URI was built, including when the address was empty but
                // coordinates were usable.
                btn_navigation.setVisibility(View.VISIBLE);
            }
        }

        //streetView button
        if (btn_street_view != null) {
            // This is built before the check below, so null coordinates produce the text "null".
            // That string is only used once the check passes.
            String street_url = "google.streetview:cbll=" + lat + "," + lng + "&cbp=0";
            if (!street_url.isEmpty() && lat != null && lng != null && lat != 0 && lng != 0) {
                final String streetViewUrl = street_url;
                btn_street_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri gmmIntentUri = Uri.parse(streetViewUrl);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        activity.startActivity(mapIntent);
                    }
                });

                btn_street_view.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 移動到特別地方並且設定zoom level
     * @param map map object
     * @param lat latitude
     * @param lng longitude
     * @param zoom zoom level
     * @param animating is animating
     */
    public static void moveMapTo(GoogleMap map, double lat, double lng, int zoom, boolean animating) {
        // (0,0) is treated as "no position" and leaves the camera where it is.
        if(map != null && !(lat == 0 && lng == 0)) {
            LatLng center = new LatLng(lat,lng);
            if (animating) map.animateCamera(CameraUpdateFactory.newLatLngZoom(center,zoom));
            else map.moveCamera(CameraUpdateFactory.newLatLngZoom(center,zoom));
        }
    }


    /**
     * 移動到特別城市
     * @param map map object
     * @param city the city name
     * @param animating is animating
     */
    public static final void moveMapToCity(GoogleMap map, String city, boolean animating) {
        // An unknown city leaves lat and lng at 0, so the camera does not move. The default zoom
        // of 11 suits city-sized areas; countries use smaller values.
        if (map == null || city == null || city.isEmpty()) return;
        double lat = 0;
        double lng = 0;
        int zoom = 11;
        if (city.equalsIgnoreCase("taipei")) {
            lat = 25.046169;
            lng = 121.517741;
        } else if (city.equalsIgnoreCase("taichung")) {
            lat = 24.155525;
            lng = 120.66304;
        } else if(city.equalsIgnoreCase("changhua")) {
            lat = 24.063276;
            lng = 120.527583;
        } else if(city.equalsIgnoreCase("taoyuan")) {
            lat = 24.953643;
            lng = 121.22551;
        } else if(city.equalsIgnoreCase("hsinchu")) {
            lat = 24.788807;
            lng = 120.953384;
            zoom = 12;
        } else if (city.equalsIgnoreCase("taiwan")) {
            lat = 23.776437;
            lng = 120.998777;
            zoom = 7;
        } else if (city.equalsIgnoreCase("Australia")) {
            lat = -23.699921;
            lng = 133.880775;
            zoom = 3;
        } else if (city.equalsIgnoreCase("China")) {
            lat = 34.378258;
            lng = 108.918956;
            zoom = 3;
        } else if (city.equalsIgnoreCase("Singapore")) {
            lat = 1.353157;
            lng = 103.846974;
            zoom = 6;
        } else if (city.equalsIgnoreCase("USA")) {
            lat = 39.928251;
            lng = -100.884155;
            zoom = 3;
        }

        // The same (0,0) sentinel as moveMapTo, so an unmatched name is ignored.
        if (lat != 0 || lng != 0) {
            moveMapTo(map, lat, lng, zoom, animating);
        }
    }

    /**
     * fit marks to mapLayer
     * @param map map object
     * @param markers list to mark
     */
    public static final void fitMapToMarkers(final GoogleMap map, ArrayList<Marker> markers) {
        // An empty list returns early, since LatLngBounds.Builder.build() needs at least one
        // point.
        if (map == null || markers == null || markers.size() <= 0) return;

        LatLngBounds.Builder newBuilder = new LatLngBounds.Builder();
        for (Marker marker: markers) {
            newBuilder.include(marker.getPosition());
        }
        // 250 is the padding in pixels around the bounds. A single marker yields zero-size bounds
        // and zooms to the maximum level.
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(newBuilder.build(), 250);

        // newLatLngBounds needs the map view to have been laid out, so the camera moves only after
        // the map has loaded. This replaces any earlier loaded callback.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.animateCamera(cu);
            }
        });
    }

}

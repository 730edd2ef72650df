/*
 * Static helper that configures a Google map and the device location feed, keeping all state in
 * static fields shared by every caller. startLocation checks the fine-location permission and
 * calls requestLocation, which loads map preferences through initMap, picks a low-power provider,
 * centres the map on the last known fix on the first call and registers the caller's listener.
 * stopLocationUpdates unregisters that listener and clears the shared manager and fix. When the
 * permission is missing, each entry point requests it with request code 153 and stops there.
 */
package com.cyvirel.mrt_map_uk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

public class MapLocationManager {

    public static int radius = 3000;
    /**
     * These defaults hold until initMap overwrites them from preferences; minTime goes to
     * requestLocationUpdates in milliseconds and minDistance in metres.
     */
    public static int minTime = 60000;
    public static int minDistance = 500;
    public static int locationState = 0;
    public static int mapType = 0;
    public static int lastStatus = -1;
    public static boolean trackingEnabled = false;
    /**
     * Set by requestLocation and nulled by stopLocationUpdates when clearing; shared by every
     * screen that uses this class.
     */
    public static LocationManager locationManager = null;
    /**
     * Last known fix of the chosen provider at the latest requestLocation, then each new fix; null
     * when that provider has none, and again once updates stop with clearing.
     */
    public static Location lastLocation = null;
    public static UiSettings uiSettings;
    private static boolean initialized = false;

    /**
     * With a live manager and a live activity that lacks the permission, it requests it and
     * returns early, leaving updates registered; a null or finishing activity is asked for
     * nothing. Only performClear removes the listener's updates and nulls the manager and the last
     * fix; when no manager exists, performClear only resets locationState and the fix.
     */
    public static void stopLocationUpdates(Activity activity, LocationListener listener, boolean performClear) {
        if (locationManager != null) {
            if (activity == null || activity.isFinishing()) {
                // a closing screen gets no permission request; its listener is still removed below
            } else if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 153);
                locationState = 0;
                return;
            }
        }
        if (performClear) {
            if (locationManager != null && listener != null) {
                locationManager.removeUpdates(listener);
            }
            locationManager = null;
            lastLocation = null;
            locationState = 0;
        }
    }

    public static void initMap(Activity activity, GoogleMap googleMap) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Preferences are stored as strings and parsed here; a missing key keeps the current
        // value, so with no stored radius it stays 3000. A non-numeric string throws
        // NumberFormatException, and a missing map type falls back to "0", the normal map.
        mapType = Integer.parseInt(sharedPreferences.getString("preference_list_map_type", "0"));
        radius = Integer.parseInt(sharedPreferences.getString("preference_list_map_radius", radius + ""));
        minTime = Integer.parseInt(sharedPreferences.getString("preference_list_map_mintime", minTime + ""));
        minDistance = Integer.parseInt(sharedPreferences.getString("preference_list_map_minDistance", minDistance + ""));

        if (googleMap != null) {

            // Enabling the my-location layer needs the fine-location permission, so without it the
            // map is left unconfigured and the permission is requested.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 153);
            } else {

                applyMapType(googleMap);

                uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setCompassEnabled(false);
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setMapToolbarEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                    @Override
                    public boolean onMyLocationButtonClick() {
                        // Returning false lets the map run its default action of moving the camera
                        // to the user's location.
                        if (locationManager == null) {
                            return false;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Whenever the permission is missing or requestLocation fails, the camera is moved to the
     * "taiwan" city through MapUtils, so the map is centred somewhere even without a fix.
     */
    public static void startLocation(Activity activity, GoogleMap map, LocationListener locationListener, boolean isFirst) {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 153);
            locationState = 0;
            MapUtils.moveMapToCity(map, "taiwan", true);
        } else {
            if (!requestLocation(activity, map, locationListener, isFirst)) {
                MapUtils.moveMapToCity(map, "taiwan", true);
            }
        }
    }

    public static void applyMapType(GoogleMap googleMap) {

        //preference_list_map_type
        if (googleMap == null) {
            Log.d("MRT_UK", "bypass! map==null");
            return;
        }

        // Maps the stored index to a map type: 1 hybrid, 2 satellite, 3 terrain, and 0 or any
        // other value normal, so a stored 7 gives the normal map.
        switch (mapType) {

            case 0:
            default: {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            }

            case 1: {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            }

            case 2: {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            }

            case 3: {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            }
        }
    }

    /**
     * Returns false when Play services are unavailable, when there is no location service (a
     * dialog is shown), when the permission is missing (it is requested), or when no enabled
     * provider is found; returns true once updates are registered.
     */
    public static boolean requestLocation(Activity activity, GoogleMap map, LocationListener locationListener, boolean isFirst) {
        boolean isOK = true;
        if (!AppUtils.checkGooglePlayServices(activity)) {
            isOK = false;
        } else {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                AppUtils.showLocationDialog(activity, true, true, activity.getString(R.string.googlemap_is_no_available));
                isOK = false;
            } else {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 153);
                    locationState = 0;
                    isOK = false;
                } else {
                    // Runs before the update request, so the minTime and minDistance passed below
                    // are the values just read from preferences.
                    initMap(activity, map);

                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    // The true flag restricts the choice to enabled providers, so null means no
                    // usable provider is on.
                    String provider = locationManager.getBestProvider(criteria, true);

                    if (provider == null) {
                        isOK = false;
                    } else {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                        // Only the first call recentres the map, at zoom 9; later calls leave the
                        // camera where it is.
                        if (lastLocation != null && isFirst) {
                            MapUtils.moveMapTo(map, lastLocation.getLatitude(), lastLocation.getLongitude(),
                                    9, true);
                        }
                        // With the defaults the listener gets a fix at most about every 60000 ms
                        // (one minute), and only after moving at least 500 m.
                        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
                    }
                }//-->check permission
            }//-->check locationmanager
        }//-->google is ok.

        return isOK;
    }
}

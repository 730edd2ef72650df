/*
 * Shows a Google map, follows the device's location, and lets the user pick a place category from
 * a navigation drawer to search nearby places and open their details. The map arrives
 * asynchronously through onMapReady, which stores it and calls initMap to start location updates;
 * onLocationChanged writes each fix into the shared MapLocationManager.lastLocation and recentres
 * the camera for the first few fixes. Choosing a drawer item clears the map and starts a
 * PlacesSearchTask, which gets MainHandler so its messages can run on the UI thread: progress on
 * and off, toasts, and marker data keyed by marker id. Tapping a marker's info window looks up
 * that marker's reference and starts a PlaceDetailTask, whose result is shown in a dialog.
 */
package com.cyvirel.mrt_map_uk.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.cyvirel.mrt_map_uk.PreferencesFromXml;
import com.cyvirel.mrt_map_uk.R;
import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.MapLocationManager;
import com.cyvirel.mrt_map_uk.MapUtils;
import com.cyvirel.mrt_map_uk.ads.AdLoader;
import com.cyvirel.mrt_map_uk.map.places.PlaceDetailTask;
import com.cyvirel.mrt_map_uk.map.places.PlacesSearchTask;

import java.util.HashMap;
import java.util.Locale;

public class MapMain extends AppCompatActivity implements LocationListener, NavigationDrawerFragment.NavigationDrawerCallbacks, OnMapReadyCallback {

    private NavigationDrawerFragment navigationDrawerFragment;
    private MapFragment mapFragment;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread; both search tasks receive it.
     */
    private MainHandler handler = new MainHandler();

    private ProgressDialog progressDialog;//progress bar
    private AlertDialog alertDialog;

    /**
     * Only the value 2 (places mode) gets special handling in the title, menus, marker taps and
     * detail loading; onCreate overwrites it from the "str_item_type" extra, defaulting to 2.
     */
    private int itemType = 2;
    /**
     * Index into placeKeys and placeTitles of the last drawer choice, or -1 before any choice;
     * updateActionBarTitle uses it as a title prefix.
     */
    private int selectedPlace = -1;
    /**
     * Static, so it is shared by every instance of the activity; it is -1 only until onCreate
     * loads the stored value (default 15), and onPause stores it back.
     */
    private static int zoomLevel = -1;
    private GoogleMap googleMap = null;

    private String[] placeKeys, placeTitles;
    /**
     * Counts fixes since creation or the last onStop; the camera follows only while it is 0, 1 or
     * 2, so at most the first three fixes move the map.
     */
    private int locationUpdateCount = 0;
    /**
     * While true and no fix is known yet, initMap starts location updates instead of showing the
     * default city.
     */
    private boolean moveToCurrentLocation = true;
    /**
     * When true, onLocationChanged records fixes but leaves the camera where the user put it;
     * onCreate resets it to false.
     */
    private boolean cameraLocked = false;
    /**
     * Outer key is a marker id, inner map holds that place's fields such as "key_reference";
     * filled by the place-data message, dropped by the clear message and in onDestroy.
     */
    private HashMap<String, HashMap<String, String>> placeData = null;

    // admob -----------------------------------
    private AdView adView = null;
    private LinearLayout adLayout = null;
    // admob ------------------------------------

    private void updateActionBarTitle() {

        // Only places mode changes the title: the place label, prefixed with the chosen place's
        // title when one is set, all upper-cased in the default locale. For example selectedPlace
        // 0 with title "Bus" gives "BUS:" followed by the upper-cased label; other types keep
        // whatever title the bar already has.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            switch (itemType) {
                case 2:
                    String t = getString(R.string.item_place);
                    if (selectedPlace >= 0) {
                        t = placeTitles[selectedPlace] + ":" + t;
                    }
                    actionBar.setTitle(t.toUpperCase(Locale.getDefault()));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Replaces any earlier info-window listener; type and id are captured so every tap goes to
     * handleMarkerClick with them plus the tapped marker's id. Nothing is installed before the map
     * is ready.
     */
    private void setInfoWindowListener(final int type, final int id) {

        if (googleMap != null) {
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    handleMarkerClick(type, id, marker.getId());
                }
            });
        }
    }

    /**
     * Only type 2 is handled: the marker id is looked up in placeData and that entry's
     * "key_reference" is passed to loadPlaceDetails. Every missing or empty level (no data, empty
     * data, unknown marker, empty entry) only logs and shows nothing to the user.
     */
    private void handleMarkerClick(int opt, int id, String markerID) {

        switch (opt) {
            case 2:
                if (placeData != null) {
                    if (placeData.size() > 0) {
                        HashMap<String, String> hm = placeData.get(markerID);
                        if (hm != null) {
                            if (hm.size() > 0) {
                                String reference = hm.get("key_reference");
                                loadPlaceDetails(reference);
                            } else {
                                Log.e("MRT_UK", "no data.");
                            }
                        } else {
                            Log.e("MRT_UK", "no data.");
                        }
                    } else {
                        Log.e("MRT_UK", "no data.");
                    }
                } else {
                    Log.e("MRT_UK", "no data.");
                }
                break;
            default:
                Log.e("MRT_UK", "error type.");
                break;
        }
    }

    /**
     * Starts an asynchronous detail lookup around the last known fix; it is skipped silently
     * outside places mode, before any fix, or before the map is ready. The task gets the handler,
     * whose place-info case shows the result in a dialog.
     */
    private void loadPlaceDetails(String id) {
        if (itemType == 2) {
            if (MapLocationManager.lastLocation != null) {
                if (googleMap != null) {
                    PlaceDetailTask detailTask = new PlaceDetailTask(this, handler, googleMap, MapLocationManager.lastLocation, id);
                    detailTask.execute();
                }
            }
        }
    }

    private void setupNavigationDrawer() {
        // Must run after setContentView, because both the fragment and the DrawerLayout come from
        // the inflated layout. Passing closeWhenSelected false makes setUp end by opening the
        // drawer, so the category list is showing when the activity starts.
        navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), itemType, selectedPlace, false);
    }

    @SuppressLint("NewApi")
    private void setupMapFragment() {
        // getMapAsync delivers the map later through onMapReady; until then googleMap stays null
        // and every map action is skipped or reports that the map is not available.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
        if (mapFragment == null) {
            AppUtils.showShortToast(this, "error, map fragment is miss.");
            Log.e("MRT_UK", "error, map fragment is miss.");
        } else {
            mapFragment.getMapAsync(this);
        }
    }


    private void setupAdBanner() {
        // Skipped when Google Play services are not available. The views are looked up once and
        // loading is handed to AdLoader; any exception is printed and swallowed so an ad failure
        // never stops the activity from starting.
        try {

            if (!AppUtils.checkGooglePlayServices(this)) {
                Log.e("MRT_UK", "admob: check_google_play_ia_availible false.");
            } else {

                if (adLayout == null) {
                    adLayout = (LinearLayout) findViewById(R.id.linearlayout_admob);
                    adView = (AdView) findViewById(R.id.adView);
                    new AdRequest.Builder()
                            .addTestDevice(getResources().getString(R.string.test_device_id_samsung_note5))
                            .addTestDevice(getResources().getString(R.string.test_device_id_samsung_tab10_1))
                            .build();
                }

                // The banner loads only when the layout contains both views.
                if ((adLayout != null) && (adView != null)) {
                    new AdLoader(this, adView);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMap() {

        // Runs MapLocationManager's map setup first. Then either location updates start (no fix
        // known yet), or, when a fix exists but at most one update has arrived, the map centres on
        // the city "Taiwan"; with a fix and two or more updates the camera is left alone. Called
        // from onMapReady, from onStart and again after the location permission is granted.
        if (googleMap != null) {
            MapLocationManager.initMap(this, googleMap);

            if (moveToCurrentLocation && MapLocationManager.lastLocation == null) {
                MapLocationManager.startLocation(this, googleMap, this, true);
            } else if (MapLocationManager.lastLocation == null || locationUpdateCount <= 1) {
                MapUtils.moveMapToCity(googleMap, "Taiwan", true);
            }
        }

    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back toggles the drawer instead of leaving; the activity finishes only when there is no
     * drawer fragment. A garbage collection request runs first.
     */
    private void handleBack() {
        AppUtils.runGc();
        if (navigationDrawerFragment != null) {
            if (!navigationDrawerFragment.isDrawerOpen()) {
                navigationDrawerFragment.openDrawer();
            } else {
                navigationDrawerFragment.closeDrawer();
            }
        } else {
            finish();
        }
    }

    private void loadZoomLevel() {
        // Uses the same preference key that onPause writes, so the zoom survives restarts.
        zoomLevel = AppUtils.readPreferenceInt(this, "map_zoom_level", 15);
    }

    /**
     * Keeps the dialog instance so showProgress can reuse it instead of creating a new one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            Log.d("MRT_UK", "bypass show progess.");
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Hides any dialog already showing, then shows one reused, non-cancelable "please wait"
     * dialog; if showing throws, the dialog is hidden again and the error is dropped.
     */
    private void showProgress() {

        try {
            dismissProgress();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.isIndeterminate();
            }
            progressDialog.show();
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Searches nearby places for the chosen category. The position must index the places_define
     * keys; negative or out-of-range positions are ignored. Each later check returns early with
     * map and title untouched: no map shows a wait message, missing fine-location permission
     * requests it with code 153 (handled in onRequestPermissionsResult), and no fix yet shows the
     * location dialog.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (position < 0)
            return;

        if (placeKeys == null)
            placeKeys = getResources().getStringArray(R.array.places_define);

        if (placeKeys == null || position >= placeKeys.length)
            return;

        if (placeTitles == null)
            placeTitles = getResources().getStringArray(R.array.places);

        // Recorded before the checks below, so a choice that is then refused still stays as
        // selectedPlace.
        selectedPlace = position;

        if (googleMap == null) {
            AppUtils.showMessageDialog(this, getString(R.string.googlemap_is_no_available) + "\n" + getString(R.string.please_wait));
        } else {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showShortToast(this, "no map access permission.");

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 153);

                return;
            }

            if (MapLocationManager.lastLocation == null) {
                AppUtils.showLocationDialog(this, true, true, getString(R.string.gps_not_enable));
                return;
            }

            // Removes markers of the previous category so results do not mix.
            googleMap.clear();

            // The key is lower-cased, trimmed, and has hyphens and spaces turned into underscores,
            // e.g. "Train Station" becomes "train_station", before the search runs within
            // MapLocationManager.radius of the last fix.
            PlacesSearchTask searchTask = new PlacesSearchTask(this, handler, placeKeys[position].toLowerCase(Locale.getDefault()).trim().replace("-", "_").replace(" ", "_"), googleMap, MapLocationManager.lastLocation, MapLocationManager.radius);
            searchTask.execute();

            updateActionBarTitle();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_map);

        // Without an extra the field keeps its default 2, places mode.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                itemType = getIntent().getExtras().getInt("str_item_type", 2);
            }
        }

        // Reset so the first fixes after creation recentre the camera.
        locationUpdateCount = 0;

        loadZoomLevel();

        setupMapFragment();

        if (cameraLocked) {
            cameraLocked = false;
        }

        // The title depends on itemType, so it is set after the extra is read.
        updateActionBarTitle();

        setupNavigationDrawer();

        setupAdBanner();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Places mode gets its own menu; onPrepareOptionsMenu clears and repeats this choice each
        // time the menu is invalidated, such as when the drawer opens or closes.
        switch (itemType) {
            case 2:
                getMenuInflater().inflate(R.menu.mapmenu_place, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.mapmenu, menu);
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (adView != null)
            adView.destroy();

        // Drops the marker data so nothing refers to it after the activity is gone.
        if (placeData != null) {
            placeData.clear();
            placeData = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Ignored until the map is ready and for null fixes. The very first fix shows a toast with
        // the current count, normally 0. Every fix replaces the shared lastLocation; while the
        // count is 0 to 2 and the camera is not locked, the camera animates there at the saved
        // zoom, and the count then rises so later fixes only update the location.
        if (googleMap != null) {

            if (location != null) {

                if (MapLocationManager.lastLocation == null) {
                    AppUtils.showToast(this, false, getString(R.string.onLocationChanged) + "(" + locationUpdateCount + ")");
                }

                MapLocationManager.lastLocation = location;
                if (locationUpdateCount <= 2) {
                    if (!cameraLocked) {
                        double lat = MapLocationManager.lastLocation.getLatitude();
                        double lng = MapLocationManager.lastLocation.getLongitude();
                        LatLng latLng = new LatLng(lat, lng);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                    }
                }
                locationUpdateCount++;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for all later calls, then runs initMap; a null map only reports an error.
        if (googleMap != null) {

            this.googleMap = googleMap;

            initMap();

        } else {
            Log.e("MRT_UK", "error! map==null.");
            AppUtils.showShortToast(this, "error! map==null.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In places mode the home button goes through back handling, which toggles the
                // drawer; other modes finish.
                switch (itemType) {
                    case 2:
                        onBackPressed();
                        break;
                    default:
                        finish();
                        break;
                }
                return super.onOptionsItemSelected(item);
            case R.id.action_setting:
                Intent settingsActivity = new Intent();
                settingsActivity.setClass(this, PreferencesFromXml.class);
                settingsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsActivity);
                break;
            case R.id.action_back:
                finish();
                break;
            case R.id.action_about:
                AppUtils.showAboutDialog(this);
                AppUtils.runGc();
                break;
            case R.id.menu_home:
                // Stops location updates before finishing from the home item.
                MapLocationManager.stopLocationUpdates(this, this, true);
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the zoom under the key that loadZoomLevel reads.
        AppUtils.savePreferenceInt(this, "map_zoom_level", zoomLevel);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();

        switch (itemType) {
            case 2:
                getMenuInflater().inflate(R.menu.mapmenu_place, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.mapmenu, menu);
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppUtils.showDialog(this, true, true, getString(R.string.gps_not_enable));
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 153, sent from onNavigationDrawerItemSelected, is handled; on grant initMap
        // runs again so location updates can start, and the user must pick the item again to
        // search. Denial or an empty result changes nothing.
        switch (requestCode) {
            case 153:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    initMap();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked every time the activity returns to the foreground, not only at creation.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showDialog(this, true, true, getString(R.string.no_internet_connection));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts location updates again after onStop ended them; before onMapReady it does nothing.
        initMap();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Location updates stop whenever the activity is hidden; dialogs are closed and the update
        // count resets, so once updates run again the next fixes recentre the camera.
        MapLocationManager.stopLocationUpdates(this, this, true);

        dismissProgress();

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        locationUpdateCount = 0;

        System.gc();
    }

    /**
     * Maps message codes to UI work; all messages are dropped once the activity is finishing so no
     * dialog or toast is shown for a closing screen.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (isFinishing()) {
                Log.e("MRT_UK", "bypass because this activity was finished.");
                return;
            }

            switch (msg.what) {
                case 9437237: // show progress
                    showProgress();
                    break;
                case 9437238: // dismiss progress
                    dismissProgress();
                    break;
                case 152043537: // show dialog
                    if (msg.obj != null) {
                        String s = (String) msg.obj;
                        AppUtils.showDialog(MapMain.this, true, false, s);
                    }
                    break;
                case 5242882: // select a navigation drawer item
                    int pos = msg.arg1;
                    // Takes the position from arg1 and reruns the full drawer selection path,
                    // checks included.
                    onNavigationDrawerItemSelected(pos);
                    break;
                case 6291457: // clear map
                    if (googleMap != null) {
                        Log.d("MRT_UK", "map is clear.");
                        googleMap.clear();
                    }
                    break;
                case -1862270958: { // toast message

                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        AppUtils.showShortToast(MapMain.this, message);
                    }
                }
                break;

                case 2097153: // clear place data

                    if (placeData != null) {
                        placeData.clear();
                        placeData = null;
                    }


                    break;
                case 2097154: // place data returned

                    if (msg.obj != null) {

                        // Stores the new data, then installs the info-window listener so taps on
                        // the new markers find their entry.
                        placeData = (HashMap<String, HashMap<String, String>>) msg.obj;

                        setInfoWindowListener(2, -1);

                    }
                    break;
                case 5242885: // place info returned

                    // Any detail dialog held in the field is closed first so only one is open at a
                    // time.
                    if (alertDialog != null) {

                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }

                        alertDialog = null;
                    }

                    if (msg.obj != null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MapMain.this);

                        HashMap<String, String> placeDetails = (HashMap<String, String>) msg.obj;

                        // PlaceDetailTask.showPlaceDialog builds and shows the dialog from the
                        // returned field map.
                        PlaceDetailTask.showPlaceDialog(MapMain.this, builder, placeDetails);
                    }
                    break;

                default:
                    // Unknown codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }

        }

    }

}

/*
 * Drives MapMain from Home's place tile against a local places server, with fine location granted
 * and the network provider enabled on the shadow LocationManager. Fixes are simulated through that
 * manager, categories are chosen by clicking the navigation drawer, and the map object is captured
 * through getMapAsync so its markers and camera can be read. AsyncTask work goes to a paused
 * executor, and loops alternating main-looper idles with runAll decide when downloads and their
 * deliveries happen. Static fields of MapLocationManager outlive activities, so they are reset
 * before each test. The tests cover map setup, recentring, listener lifecycle, markers by category
 * and radius, the empty and no-fix dialogs, the details dialog, the photo viewer and the settings
 * screen.
 */
package com.cyvirel.mrt_map_uk.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.mrt_map_uk.FromHome;
import com.cyvirel.mrt_map_uk.Gestures;
import com.cyvirel.mrt_map_uk.MapLocationManager;
import com.cyvirel.mrt_map_uk.PreferencesFromXml;
import com.cyvirel.mrt_map_uk.R;
import com.cyvirel.mrt_map_uk.map.places.viewer.ImageViewActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.PlacesServer;

/** Jobs 7-11: nearby places on the map, started from Home's place tile, against stubs/places. */
@RunWith(RobolectricTestRunner.class)
public class MapMainTest {
    /**
     * Drawer positions of the three place categories, each passed as both position and id to
     * performItemClick.
     */
    private static final int BUS_STATIONS = 0;
    private static final int TRAIN_STATIONS = 1;
    private static final int SUBWAY_STATIONS = 2;
    /**
     * Static, so a single server serves every test in the class; it is started on the first setUp
     * only.
     */
    private static PlacesServer server;

    private final PausedExecutorService background = new PausedExecutorService();
    private LocationManager locationManager;
    private MapMain activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = PlacesServer.start("stubs/places");
        }
        // The address is set on every run of setUp, before any activity is built.
        System.setProperty("mrt_map_uk.places_url", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(background);
        // lastLocation and radius are static on MapLocationManager and carry over from one test to
        // the next, so both are reset here; 3000 m is the radius most tests expect, and one test
        // raises it to 5000.
        MapLocationManager.lastLocation = null;
        MapLocationManager.radius = 3000;

        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted, and the network provider that fix() simulates on is enabled,
        // before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private ActivityController<MapMain> openFromHome() {
        ActivityController<MapMain> controller = FromHome.open(R.id.tv_place, MapMain.class);
        FromHome.idle();
        activity = controller.get();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> map = m);
        FromHome.idle();
        return controller;
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        // Each fix carries the current wall-clock and elapsed-realtime stamps, so the fixes are
        // ordered in time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Advancing the looper clock by two minutes lets the delivery of this fix, and any delayed
        // work up to that far ahead, run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    private void choose(int category) {
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Choosing a category starts a search in the background; finishTasks runs it and
        // everything it posts back until both queues are empty.
        drawer.performItemClick(null, category, category);
        FromHome.finishTasks(background);
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private Marker marker(String title) {
        // The title's position in the same marker list gives the marker; an unknown title gives
        // indexOf -1, so get throws and a mistyped title fails at once.
        return map.getMarkers().get(markerTitles().indexOf(title));
    }

    private AlertDialog openDetails(int category, String title) {
        openFromHome();
        fix(51.5080, -0.1281);
        choose(category);
        map.clickInfoWindow(marker(title));
        // A collection runs between each download and its delivery, as it may on a phone.
        do {
            // The loop ends only when runAll finds nothing queued, so downloads queued by earlier
            // deliveries are run as well.
            System.gc();
            FromHome.idle();
        } while (background.runAll() > 0);
        // The place details come up as the latest AlertDialog, whose views the tests look up by
        // id.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapArrivesConfiguredAndTheFirstFixesRecentreIt() {
        openFromHome();

        // These map settings are applied by the activity once the map arrives.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isCompassEnabled());
        assertTrue(map.getUiSettings().isMyLocationButtonEnabled());
        assertTrue(map.getUiSettings().isMapToolbarEnabled());

        // Four fixes, but the camera follows only the first three; min(i, 2) keeps the expected
        // target at the third fix for i = 3. So 51.53 never becomes the camera target, yet it is
        // what lastLocation holds at the end.
        double[][] fixes = {{51.50, -0.12}, {51.51, -0.13}, {51.52, -0.14}, {51.53, -0.15}};
        for (int i = 0; i < fixes.length; i++) {
            fix(fixes[i][0], fixes[i][1]);
            CameraUpdate camera = map.getCamera();
            double[] expected = fixes[Math.min(i, 2)];
            assertEquals(expected[0], camera.target.latitude, 1e-9);
            assertEquals(expected[1], camera.target.longitude, 1e-9);
            // Every recentre uses zoom 15.
            assertEquals(15, camera.zoom, 0);
        }
        assertEquals(51.53, MapLocationManager.lastLocation.getLatitude(), 1e-9);
    }

    @Test
    public void updatesStopWhileTheScreenIsHiddenAndEveryOpeningStartsItsOwn() {
        ActivityController<MapMain> first = openFromHome();
        fix(51.50, -0.12);
        // Pausing and stopping must take the activity off the location manager's listeners.
        first.pause().stop();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // After restart and resume the screen follows fixes again, as the camera shows by moving
        // to the new one.
        first.restart().resume();
        fix(51.51, -0.13);
        assertEquals(51.51, map.getCamera().target.latitude, 1e-9);

        // After the back menu item and destroy, no listener is left registered.
        shadowOf(activity).clickMenuItem(R.id.action_back);
        first.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        openFromHome();
        fix(51.52, -0.14);
        assertEquals(51.52, map.getCamera().target.latitude, 1e-9);
        // activity now points to the second opening, and it is the only listener, so nothing from
        // the first opening is still registered.
        assertEquals(List.of(activity), shadowOf(locationManager).getLocationUpdateListeners());
    }

    @Test
    public void theFirstCategoryChosenPutsItsNearbyPlacesOnTheMap() {
        openFromHome();
        fix(51.5080, -0.1281);

        choose(BUS_STATIONS);

        // With the 3000 m radius around the fix these three places are marked, in this order.
        assertEquals(List.of("Trafalgar Square / Charing Cross Station (Stop S)", "Victoria Coach Station", "Victoria Bus Station"),
                markerTitles());
        for (Marker marker : map.getMarkers()) {
            // Every bus-station marker uses the red hue.
            assertEquals(BitmapDescriptorFactory.HUE_RED, marker.getIcon().hue, 0);
        }
        // The toast reports how many places were marked.
        assertEquals("3 places found.", ShadowToast.getTextOfLatestToast());
        CameraUpdate camera = map.getCamera();
        // The camera bounds are the south-west and north-east corners of the three places only:
        // the fix's latitude of 51.5080 lies north of 51.5073, so the fix itself is not included.
        assertEquals(51.4925, camera.bounds.southwest.latitude, 1e-9);
        assertEquals(-0.1488, camera.bounds.southwest.longitude, 1e-9);
        assertEquals(51.5073, camera.bounds.northeast.latitude, 1e-9);
        assertEquals(-0.1270, camera.bounds.northeast.longitude, 1e-9);
        // The title joins the category and the screen name with a colon.
        assertEquals("BUS STATIONS:NEARBY PLACES", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theRadiusSettingAndTheCategoryDecideWhatIsMarked() {
        openFromHome();
        fix(51.5080, -0.1281);
        choose(TRAIN_STATIONS);
        assertEquals(List.of("London Charing Cross", "London Waterloo", "London Victoria"), markerTitles());

        // radius is read each time a search is made, so changing the static field between choices
        // widens the next search: at 5000 m bus stations gain a fourth place.
        MapLocationManager.radius = 5000;
        choose(BUS_STATIONS);
        assertEquals(4, map.getMarkers().size());
        assertTrue(markerTitles().contains("Liverpool Street Bus Station"));
    }

    @Test
    public void nothingNearOrNoFixYetShowsItsDialog() {
        openFromHome();
        // No fix has arrived yet, so choosing a category gives the gps_not_enable dialog and
        // nothing is marked.
        choose(BUS_STATIONS);
        assertEquals(activity.getString(R.string.gps_not_enable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(map.getMarkers().isEmpty());

        fix(51.5080, -0.1281);
        choose(SUBWAY_STATIONS);
        // With a fix in place, a category with no results inside the radius gives the
        // no_result_find dialog, and again no markers.
        assertEquals(activity.getString(R.string.no_result_find), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void anInfoWindowTappedShowsThePlaceDetails() {
        AlertDialog dialog = openDetails(TRAIN_STATIONS, "London Charing Cross");

        assertEquals("London Charing Cross", shadowOf(dialog).getTitle().toString());
        assertEquals("London Charing Cross", text(dialog, R.id.tv_name));
        // Each field starts with its label and a newline; the address ends with a newline.
        assertEquals("Phone:\n03457 48 49 50", text(dialog, R.id.tv_phone));
        assertEquals("Strand, London WC2N 5HF, United Kingdom\n", text(dialog, R.id.tv_address));
        assertEquals("Coordinates:\nLatitude: 51.5081\nLongitude: -0.1248\n", text(dialog, R.id.tv_gps_location));
        assertTrue(text(dialog, R.id.tv_weekday_text).startsWith("Opening hours:\nMonday: 4:30 AM - 1:30 AM\n"));

        dialog.findViewById(R.id.btn_goto_googlemap).performClick();
        // The map and street-view buttons build their URIs from the same four-decimal coordinates
        // shown in the dialog.
        assertEquals("geo:51.5081,-0.1248?q=51.5081,-0.1248", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btn_goto_streetview).performClick();
        assertEquals("google.streetview:cbll=51.5081,-0.1248&cbp=0", shadowOf(activity).getNextStartedActivity().getDataString());

        for (int id : new int[] {R.id.img_photo0, R.id.img_photo1, R.id.img_photo2}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        LinearLayout reviews = (LinearLayout) dialog.findViewById(R.id.ll_review);
        // Two review rows; the row at index 1 starts with the reviewer's name, a colon and a
        // newline, followed by the review text.
        assertEquals(2, reviews.getChildCount());
        assertTrue(((TextView) reviews.getChildAt(1).findViewById(R.id.tv_reviews)).getText().toString()
                .startsWith("Rahul Mehta:\nBusy at rush hour"));
    }

    @Test
    public void aPlaceWithoutPhoneHoursPhotosOrReviewsShowsNone() {
        AlertDialog dialog = openDetails(BUS_STATIONS, "Trafalgar Square / Charing Cross Station (Stop S)");

        // Missing phone, hours, photos and reviews each leave their views GONE or empty, while the
        // street-view button stays visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_weekday_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.img_photo0).getVisibility());
        assertEquals(0, ((LinearLayout) dialog.findViewById(R.id.ll_review)).getChildCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_goto_streetview).getVisibility());
    }

    @Test
    public void aReviewWithoutATimeIsShownUndated() {
        AlertDialog dialog = openDetails(BUS_STATIONS, "Victoria Coach Station");

        LinearLayout reviews = (LinearLayout) dialog.findViewById(R.id.ll_review);
        assertEquals(2, reviews.getChildCount());
        // Dates are hidden row by row: the review without a time hides its date view, and the
        // other review keeps its date visible.
        assertEquals(View.GONE, reviews.getChildAt(0).findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.VISIBLE, reviews.getChildAt(1).findViewById(R.id.tv_date).getVisibility());
    }

    @Test
    public void aPhotoTappedOpensZoomableAndBackReleasesIt() {
        AlertDialog dialog = openDetails(TRAIN_STATIONS, "London Charing Cross");
        dialog.findViewById(R.id.img_photo1).performClick();
        // Robolectric records the start without running it, so the viewer is built below from that
        // same intent.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());

        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup();
        // A landscape configuration change recreates the viewer; the shared static bitmap has to
        // survive it and still be the one the view shows.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned).visible();
        FromHome.idle();
        ImageViewActivity photo = controller.get();
        ImageView image = photo.findViewById(R.id.iv);
        assertSame(ImageViewActivity.bitmap, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
        // The photo served for this place is 80 px wide.
        assertEquals(80, ImageViewActivity.bitmap.getWidth());
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        // The viewer's image must zoom under a pinch, to more than 1.5 times its scale beforehand.
        Gestures.pinchOut(image);
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5);

        // Back finishes the viewer and clears the static bitmap, so nothing keeps holding it once
        // the screen is closed.
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        assertNull(ImageViewActivity.bitmap);
    }

    /**
     * Taps a settings row, then an entry of its list dialog. The list posts its own dismissal to
     * the dialog's decor view, which Robolectric does not run, so the test dismisses it as that
     * runnable would.
     */
    private void pick(PreferencesFromXml settings, int row, int entry) {
        // row is the position in the settings list, and entry is the position within that row's
        // list dialog.
        settings.getListView().performItemClick(null, row, row);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        list.getListView().performItemClick(null, entry, entry);
        list.dismiss();
        FromHome.idle();
    }

    @Test
    public void valuesChosenInTheSettingsAreWhatInitMapReadsBack() {
        openFromHome();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PreferencesFromXml settings = Robolectric.buildActivity(PreferencesFromXml.class, intent).setup().get();
        FromHome.idle();

        // These four picks are checked by the four values asserted below.
        pick(settings, 0, 2);
        pick(settings, 1, 3);
        pick(settings, 2, 0);
        pick(settings, 3, 1);

        // The map screen is opened again so that initMap reads the stored strings.
        openFromHome();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(5000, MapLocationManager.radius);
        assertEquals(10000, MapLocationManager.minTime);
        assertEquals(100, MapLocationManager.minDistance);
    }
}

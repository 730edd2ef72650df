/*
 * Opens BitmapMapActivity through Home's map tile with the remembered map index already saved in
 * preferences. It then alternates between the main looper and a paused background executor until
 * both are empty, so the map bitmap has been loaded into the view. Each map is told apart by its
 * action bar title and by the colour of its bitmap's centre pixel, which native graphics mode
 * makes real. The tests cover the remembered index, the fallback for an index out of range,
 * choosing a map in the drawer and saving that choice on pause, the numbered drawer rows, and pan,
 * zoom and the move lock with its two menu items.
 */
package com.cyvirel.mrt_map_uk.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ListView;

import com.cyvirel.mrt_map_uk.AppUtils;
import com.cyvirel.mrt_map_uk.FromHome;
import com.cyvirel.mrt_map_uk.Gestures;
import com.cyvirel.mrt_map_uk.R;
import com.cyvirel.mrt_map_uk.map.bmp_func.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 4-6: the transit maps, started from Home's map tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapMapTest {
    /**
     * Expected centre pixels, ARGB with full alpha, for the maps at indices 0, 3 and 5.
     */
    private static final int TUBE_RED = 0xffdc241f;
    private static final int DLR_TEAL = 0xff00a4a7;
    private static final int VISITORS_PURPLE = 0xff8e24aa;

    /**
     * Work that AsyncTask queues here runs only when runAll is called, so each test decides when
     * background loading happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Set before each test so every AsyncTask the activity starts goes to this test's own
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private ActivityController<BitmapMapActivity> openFromHome(int rememberedMap) {
        // Saved before the activity is built, since this stored index decides which map the screen
        // opens on.
        AppUtils.savePreferenceInt(RuntimeEnvironment.getApplication(), "MRT_UKmap_type", rememberedMap);
        ActivityController<BitmapMapActivity> controller = FromHome.open(R.id.tv_map, BitmapMapActivity.class);
        FromHome.finishTasks(background);
        return controller;
    }

    private static int shownColour(BitmapMapActivity activity) {
        TouchImageView map = activity.findViewById(R.id.map);
        Bitmap bitmap = ((BitmapDrawable) map.getDrawable()).getBitmap();
        // The centre of the bitmap itself is sampled, not the centre of the view, so the result
        // depends on neither the image matrix nor the view size.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String title(BitmapMapActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void opensOnTheRememberedMapDecodedIntoTheView() {
        BitmapMapActivity activity = openFromHome(3).get();

        assertEquals("DLR Route Map", title(activity));
        assertEquals(DLR_TEAL, shownColour(activity));
    }

    @Test
    public void anOutOfRangeRememberedMapFallsBackToTheFirst() {
        ActivityController<BitmapMapActivity> controller = openFromHome(99);

        assertEquals("London Tube Map", title(controller.get()));
        assertEquals(TUBE_RED, shownColour(controller.get()));
        controller.pause();
        // After pause the stored index is the fallback 0, not 99; the default of -1 would show a
        // missing key.
        assertEquals(0, AppUtils.readPreferenceInt(controller.get(), "MRT_UKmap_type", -1));
    }

    @Test
    public void aMapChosenInTheDrawerIsShownAndRememberedOnPause() {
        ActivityController<BitmapMapActivity> controller = openFromHome(0);
        BitmapMapActivity activity = controller.get();
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();

        // Position and id 5 pick the sixth drawer row; the tasks are drained again so any loading
        // queued by the choice is finished before the checks.
        drawer.performItemClick(null, 5, 5);
        FromHome.finishTasks(background);

        assertEquals("London Visitors Guide", title(activity));
        assertEquals(VISITORS_PURPLE, shownColour(activity));
        controller.pause();
        assertEquals(5, AppUtils.readPreferenceInt(activity, "MRT_UKmap_type", -1));
    }

    @Test
    public void drawerRowsAreNumberedAndTheFlaggedMapMarked() {
        BitmapMapActivity activity = openFromHome(2).get();
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        DrawerAdapter rows = (DrawerAdapter) drawer.getAdapter();

        assertEquals(14, rows.getCount());
        // Row labels are numbered from 1, so position 0 reads (1) and position 13 reads (14); row
        // 0 carries a leading mark that row 1 lacks.
        assertEquals("☺(1)London Tube Map", rows.getItem(0));
        assertEquals("(2)London Overground Network", rows.getItem(1));
        assertEquals("(14)Map of the UK", rows.getItem(13));
        // The remembered index 2 is the row checked in the drawer.
        assertTrue(drawer.isItemChecked(2));
    }

    /**
     * Copies the nine matrix values, which are read through the Matrix.MSCALE_X and MTRANS_X index
     * constants.
     */
    private static float[] matrix(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private static boolean offers(BitmapMapActivity activity, int item) {
        // The idle comes first so a menu that has been invalidated is rebuilt before any item's
        // visibility is read.
        FromHome.idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        return menu.findItem(item).isVisible();
    }

    @Test
    public void theMapPansAndZoomsButNotWhileLocked() {
        BitmapMapActivity activity = openFromHome(0).get();
        TouchImageView map = activity.findViewById(R.id.map);
        float[] fitted = matrix(map);

        // A drag adds exactly its offset to the translation: a fitted x of 0 becomes 40 and a
        // fitted y of 0 becomes 25.
        Gestures.drag(map, 40, 25);
        float[] moved = matrix(map);
        assertEquals(fitted[Matrix.MTRANS_X] + 40, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(fitted[Matrix.MTRANS_Y] + 25, moved[Matrix.MTRANS_Y], 0.01);
        Gestures.pinchOut(map);
        // pinchOut doubles the finger span; the check asks only for a scale more than 1.5 times
        // the fitted one.
        assertTrue(matrix(map)[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5);
        assertTrue(offers(activity, R.id.action_lock));
        assertFalse(offers(activity, R.id.action_unlock));

        shadowOf(activity).clickMenuItem(R.id.action_lock);
        float[] locked = matrix(map);
        Gestures.drag(map, 40, 25);
        Gestures.pinchOut(map);
        // While locked, TouchImageView consumes touches without touching its matrix, so all nine
        // values must match exactly.
        assertArrayEquals(locked, matrix(map), 0);
        assertTrue(offers(activity, R.id.action_unlock));
        assertFalse(offers(activity, R.id.action_lock));

        shadowOf(activity).clickMenuItem(R.id.action_unlock);
        Gestures.drag(map, -30, 0);
        // After unlocking, movement starts again from the locked position: x shifts by exactly -30
        // from the value it had there.
        assertEquals(locked[Matrix.MTRANS_X] - 30, matrix(map)[Matrix.MTRANS_X], 0.01);
        assertTrue(offers(activity, R.id.action_lock));
    }
}

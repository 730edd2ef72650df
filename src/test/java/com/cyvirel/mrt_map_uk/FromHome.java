package com.cyvirel.mrt_map_uk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

/** Opens a screen as a user does, by a tile of Home, and runs what it starts. */
public final class FromHome {

    /** Taps the Home tile and starts the screen it asks for, up to resumed and visible. */
    public static <T extends Activity> ActivityController<T> open(int tile, Class<T> screen) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(tile).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the background tasks and what they hand on, until none is left. */
    public static void finishTasks(PausedExecutorService background) {
        do {
            idle();
        } while (background.runAll() > 0);
    }
}

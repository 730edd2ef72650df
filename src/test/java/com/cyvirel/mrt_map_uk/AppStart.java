/*
 * Starts the places and news servers from their stubs folders and publishes their addresses as
 * system properties before any activity exists, so anything the app reads during setup sees them.
 * It then finds the launcher through the package manager, builds it with Robolectric and runs the
 * main looper until it is empty. The settled decor view tree is walked once to print visible text
 * and named images, and once more to draw it into an ARGB bitmap that is written out as a PNG.
 */
package com.cyvirel.mrt_map_uk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.NewsServer;
import stubs.PlacesServer;

/**
 * The app's start command (README): with the stand-in servers of stubs/ started and the app's
 * settings pointed at them, Robolectric, the app's host here, launches the activity that the
 * manifest names as launcher, prints what its screen shows and draws it to target/screen.png.
 * Not part of the test suite: run it by name, mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("mrt_map_uk.places_url", PlacesServer.start("stubs/places").baseUrl());
        System.setProperty("mrt_map_uk.news_url", NewsServer.start("stubs/news").feedsUrl());

        Context context = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the launch intent rather than named, so a change of
        // launcher in the manifest is followed here; a manifest with no launcher gives a null
        // intent and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the decor view is
        // attached and laid out before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs whatever startup posted to the main looper, so the printout and the drawing show
        // the screen after those tasks.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(screen, context);

        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Depth-first walk in pre-order: a TextView prints its text only when that text is non-empty,
     * an ImageView prints its resource entry name only when it has an id, and any ViewGroup is
     * then descended whatever it printed.
     */
    private static void print(View view, Context context) {
        // Both INVISIBLE and GONE stop the walk here, so nothing inside a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println("  image: " + context.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), context);
            }
        }
    }
}

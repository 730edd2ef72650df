/*
 * Builds MotionEvents from raw pointer coordinates and dispatches them to a view in the order a
 * real finger sequence arrives: down, an optional second-finger down, moves, second-finger up, up.
 * drag gives a one-finger translation from a fixed start point, and pinchOut gives a two-finger
 * spread along one horizontal line.
 */
package com.cyvirel.mrt_map_uk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Finger gestures dispatched to a view, for the tests of the zoomable views. */
public final class Gestures {

    /**
     * Each float[] is one pointer {x, y}, and its array index serves as both pointer index and
     * pointer id, so ids stay the same across a gesture as long as callers pass the fingers in the
     * same order. Down time and event time are both now, and both precisions are 1.
     */
    private static void touch(View view, int action, float[]... pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][0];
            coords[i].y = pointers[i][1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    public static void drag(View view, float dx, float dy) {
        // The single move carries the whole offset: drag(view, 40, 25) goes from (100, 100) to
        // (140, 125).
        touch(view, MotionEvent.ACTION_DOWN, new float[] {100, 100});
        touch(view, MotionEvent.ACTION_MOVE, new float[] {100 + dx, 100 + dy});
        touch(view, MotionEvent.ACTION_UP, new float[] {100 + dx, 100 + dy});
    }

    /** Two fingers 200 px apart move to 400 px apart: the span has to pass the platform's minimum. */
    public static void pinchOut(View view) {
        touch(view, MotionEvent.ACTION_DOWN, new float[] {100, 150});
        // The pointer index sits in the action's high bits; index 1 here says the second finger,
        // at (300, 150), has just gone down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {100, 150}, new float[] {300, 150});
        for (int step = 1; step <= 5; step++) {
            // Each step moves each finger 20 px outward, so after five steps they sit at x 0 and
            // 400 and the span has grown from 200 to 400, a factor of 2.
            touch(view, MotionEvent.ACTION_MOVE, new float[] {100 - 20 * step, 150}, new float[] {300 + 20 * step, 150});
        }
        // The finger at index 1 lifts first, so the view's pointer-up handling carries on with the
        // finger at index 0 until the final up.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {0, 150}, new float[] {400, 150});
        touch(view, MotionEvent.ACTION_UP, new float[] {0, 150});
    }
}

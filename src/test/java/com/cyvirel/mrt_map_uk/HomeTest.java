/*
 * Checks Home under Robolectric: the action bar title, tile labels, icons and banner request;
 * which screen each tile starts, along with the str_item_type extra it sends; the About and
 * more-apps menu items; and that both exit and back finish the activity and kill the process.
 * Every test builds a new Home and reads started intents and dialogs through Robolectric shadows.
 */
package com.cyvirel.mrt_map_uk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.cyvirel.mrt_map_uk.map.BitmapMapActivity;
import com.cyvirel.mrt_map_uk.map.MapMain;
import com.cyvirel.mrt_map_uk.news_rss.Main_NewsList;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 1-3: Home, its tiles and its menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * setup brings Home to resumed and visible; the idle then runs whatever it posted to the main
     * looper before anything is asserted.
     */
    private Home openHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        FromHome.idle();
        return home;
    }

    private String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensWithTitleTilesAndBanner() {
        Home home = openHome();

        assertEquals("MRT Map UK", home.getSupportActionBar().getTitle().toString());
        assertEquals("Nearby places", text(home, R.id.tv_place));
        assertEquals("Transit maps", text(home, R.id.tv_map));
        assertEquals("Traffic news", text(home, R.id.tv_news_traffic));
        assertEquals("Travel news", text(home, R.id.tv_news));
        // The icons are checked only for visibility, while the labels are compared as exact text.
        for (int id : new int[] {R.id.iv_place, R.id.iv_map, R.id.iv_news_traffic, R.id.iv_news}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        AdView banner = home.findViewById(R.id.adView);
        assertEquals(3, banner.getAdRequest().getTestDevices().size());
    }

    @Test
    public void eachTileByIconOrLabelStartsItsScreen() {
        Home home = openHome();
        // Each row is {view id clicked, screen expected, expected str_item_type}; -1 is also the
        // default given to getIntExtra, so it passes both when the extra is absent and when it is
        // set to -1.
        Object[][] tiles = {
                {R.id.iv_place, MapMain.class, -1}, {R.id.tv_place, MapMain.class, -1},
                {R.id.iv_map, BitmapMapActivity.class, -1}, {R.id.tv_map, BitmapMapActivity.class, -1},
                {R.id.iv_news_traffic, Main_NewsList.class, 6}, {R.id.tv_news_traffic, Main_NewsList.class, 6},
                {R.id.iv_news, Main_NewsList.class, 7}, {R.id.tv_news, Main_NewsList.class, 7}};

        for (Object[] tile : tiles) {
            // performClick returns true only when a click listener ran, so a tile with no listener
            // fails here and not at the intent check.
            assertTrue(home.findViewById((Integer) tile[0]).performClick());
            // getNextStartedActivity consumes the intent, so each pass sees only the start its own
            // click caused; a click that starts nothing leaves null, and the next line throws.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            assertEquals(tile[2], started.getIntExtra("str_item_type", -1));
        }
    }

    @Test
    public void aboutShowsTheVersionAndMoreAppsOpensTheMarket() {
        Home home = openHome();

        shadowOf(home).clickMenuItem(R.id.menu_about);
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Passing the message as the failure text shows the whole About message when this fails;
        // only its version line and first sentence are fixed.
        assertTrue(about, about.startsWith("v1.0\nMRT Map UK.\n"));

        shadowOf(home).clickMenuItem(R.id.action_moreapp);
        AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts the market search, and the idle lets anything it posted run
        // before the started intent is read.
        market.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FromHome.idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=pub:Example+Studio", started.getDataString());
    }

    @Test
    public void exitAndBackFinishHomeAndEndTheProcess() {
        Home home = openHome();
        shadowOf(home).clickMenuItem(R.id.action_exit);
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // wasKilled stays true once set, so it is cleared here; otherwise the back-press check
        // could pass on the kill left over from exit.
        ShadowProcess.reset();
        Home other = openHome();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
